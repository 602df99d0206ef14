package keys;

import com.newland.mtype.module.common.pin.PinManageType;

/**
 * The reader's key settings: PIN blocks come from its DUKPT key.
 */
public class KeyHolder {
	public static final PinManageType pinKeyType = PinManageType.DUKPT;
}
