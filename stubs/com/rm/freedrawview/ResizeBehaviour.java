// Stand-in for the signature-drawing library (com.rm.freedrawview): what the view does with its drawing on a resize.
package com.rm.freedrawview;

public enum ResizeBehaviour
{
    /**
     * Only CROP exists in this stub; the library also offers CLEAR and FIT_XY.
     */
    CROP
}
