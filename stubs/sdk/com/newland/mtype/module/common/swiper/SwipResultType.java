/* Stand-in for the card reader SDK: how a stripe read ended. */
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS
}
