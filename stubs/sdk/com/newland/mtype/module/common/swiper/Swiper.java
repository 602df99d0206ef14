/* Stand-in for the card reader SDK: the reader's stripe reader. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper {
    SwipResult readEncryptResult(SwiperReadModel[] tracks, WorkingKey workingKey, String algorithm);
}
