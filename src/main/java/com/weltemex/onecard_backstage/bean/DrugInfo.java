package com.weltemex.onecard_backstage.bean;

/**
 * 药方中的一味药
 */
public class DrugInfo {
	private String drugName;
	private String drugWeight;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugWeight() {
		return drugWeight;
	}

	public void setDrugWeight(String drugWeight) {
		this.drugWeight = drugWeight;
	}
}
