/*
 * Holds request codes for activity results; ALIPAY's 200 tags the Alipay activity's result.
 */
package com.norvono.payment;

public enum PayTypeEnum {  
	 
	ALIPAY(200);
      
    // 成员变量  
    private int value;  

    private PayTypeEnum(int value) {  
        this.value = value;  
    }  
      
    public int getValue(){  
        return value;  
    }  
}
