/*
 * Wraps a single mutable path string.
 */
package app.io;

public final class PathHolder {

    public String path;

    public PathHolder(String path) {
        this.path = path;
    }
}
