/*
 * An empty abstract class with no members; it cannot be instantiated directly.
 */
package com.bralavio.lemp.core.view.image;

public abstract class ImageViewerStateBase {
}
