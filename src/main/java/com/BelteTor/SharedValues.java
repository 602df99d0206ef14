/*
 * Holds one process-wide SharedValues, created lazily on first use, whose DMRBenAct and
 * DMRBenActStatus lists every caller shares by reference.
 */
package com.BelteTor;

import java.util.ArrayList;

public class SharedValues {

    private static SharedValues sharedValues;

    ArrayList<String> DMRBenAct = new ArrayList<>();
    ArrayList<String> DMRBenActStatus = new ArrayList<>();

    public static SharedValues getInstance() {
        if (sharedValues == null) {
            sharedValues = new SharedValues();
        }
        return sharedValues;
    }

}
