/*
 * Five screen states; LANDING selects two-axis tracking, the others one axis.
 */
package level.sensor;

public enum ScreenEdge {
	LANDING, TOP, RIGHT, BOTTOM, LEFT;
}
