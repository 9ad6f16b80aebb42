/*
 * Holds the payment state of one issue in payments_entity: its price, a bought flag and a validity
 * due date. A DataItemEntity refers to it and cannot be stored without one. The key is generated
 * on insert, which lets DataItemEntity's foreignAutoCreate tell a new payment from a stored one.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "payments_entity")
public final class PaymentsEntity implements Serializable{
	
	public static final String FIELD_ISSUEID = "issue_id";
    public static final String FIELD_PRICE = "price";
	public static final String FIELD_BOUGHT = "bought";
	public static final String FIELD_VALIDDUEDATE = "validDueDate";
    
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = FIELD_ISSUEID)
	private int mIssueId;
	/**
	 * Stored and returned as a whole number; no unit or scaling is applied here.
	 */
	@DatabaseField(columnName = FIELD_PRICE)
    private int mPrice;
    @DatabaseField(columnName = FIELD_BOUGHT)
    private boolean mBought;
    /**
     * Kept as raw text; nothing here parses it or checks it as a date.
     */
    @DatabaseField(columnName = FIELD_VALIDDUEDATE)
    private String mValidDueDate;
    
    public PaymentsEntity() {
    }
    
    public void setIssueId(int _issueid){
    	mIssueId = _issueid;
    }
    public int getIssueId(){
    	return mIssueId;
    }
    
    public void setPrice(int _price){
    	mPrice = _price;
    }
    public int getPrice(){
    	return mPrice;
    }
    
    public void setIsBought(boolean _bought){
    	mBought = _bought;
    }
    public boolean isBought(){
    	return mBought;
    }
    
    public void setValidDueDate(String _val){
    	mValidDueDate = _val;
    }
    public String getValidDueDate(){
    	return mValidDueDate;
    }
}
