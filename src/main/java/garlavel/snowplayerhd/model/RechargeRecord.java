/*
 * Serializable record of one recharge, with payment, service, period, charge and balance held in
 * public fields and no logic. The COLUMN_ constants give fixed indexes 0 to 4 for recharge time,
 * payment, service name, start date and end date.
 */
package garlavel.snowplayerhd.model;

import java.io.Serializable;

public class RechargeRecord implements Serializable{
	private static final long serialVersionUID = 4573822482172759495L;
	
	public static final int COLUMN_RECHARGE_TIME = 0;
	public static final int COLUMN_PAYMENT = 1;
	public static final int COLUMN_SERVICE_NAME = 2;
	public static final int COLUMN_START_DATE = 3;
	public static final int COLUMN_END_DATE = 4;
	
	/**
	 * 充值时间
	 */
	public String rechargeTime;
	  /**
     * 支払い金额
     */
    public int payment;
    public String serviceId;
    /**
     * 加入开始日
     */
    public String startDate;
    /**
     * 加入終了日
     */
    public String endDate;
    /**
     * 充値ID
     */
    public String rechargeId;
    /**
     * 支払区分
     */
    public String unitType;
    /**
     * サービス名
     */
    public String serviceName;
    /**
     * 单价
     */
    public String unitPrice;
    public String operatorId;
    public String memo;
    public int charge;
    public int balance;
	
}
