/*
 * Counts the 16-pixel tile columns and rows in the view: 15 by 18.
 */
package unnamed;

public interface Updatable {
    int tileCountX = Layout.viewWidth >> 4;
    int tileCountY = Layout.viewHeight >> 4;
}
