// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.vbo;

/** Passed through to every shape; there are no vertex buffers without rendering. */
public class VertexBufferObjectManager {
}
