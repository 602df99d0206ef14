package com.Welnonex.AepsActivities;

import com.Utills.ApiConstants;

import java.util.ArrayList;

/**
 * Sends an AEPS cash withdrawal of the amount SearchCustomer took and fills BalanceInfo's receipt
 * from the reply.
 */
public class Withdrawal extends BalanceInfo {

    public Withdrawal() {
        operation = "withdrawal";
    }

    @Override
    protected void addFields(ArrayList<String> key, ArrayList<String> data) {
        data.add(ApiConstants.amount);
        key.add("amount");
    }
}
