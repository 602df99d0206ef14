/*
 * Holds one operator as an immutable value. Mobile builds one from each matching "optrs" entry,
 * keeps them in spinner order, and reads the code and name back when it places an order.
 */
package com.BeanClasses;

/**
 * One operator of the "optrs" reply.
 */
public class OperatorBean {
    private final String operatorCode, operatorName, serviceTypeId, opcname;

    public OperatorBean(String operatorCode, String operatorName, String serviceTypeId, String opcname) {
        this.operatorCode = operatorCode;
        this.operatorName = operatorName;
        this.serviceTypeId = serviceTypeId;
        this.opcname = opcname;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public String getOpcname() {
        return opcname;
    }
}
