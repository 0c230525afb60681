/*
 * Holds one evaluation as five string fields and a JSON object, each set and read through its own
 * getter and setter with no checks or conversion.
 */
package br.com.raltator.notamil.view.adapter;

import org.json.JSONObject;

public class ItemAvaliacao {

	private String name;
	private String date;
	private String professor;
	private String status;
	private String nota_total;
	/**
	 * Null until setJSON runs; AvaliacaoViewAdapter.getView reads name and grade from this object,
	 * not from the string fields, and dereferences it without a check.
	 */
	private JSONObject json;

	public String getName() {
		return this.name;
	}

	public String getDate() {
		return this.date;
	}

	public String getProfessor() {
		return this.professor;
	}

	public String getStatus() {
		return this.status;
	}


	public String getNotaTotal() {
		return this.nota_total;
	}

	public JSONObject getJSON() {
		return this.json;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setProfessor(String professor) {
		this.professor = professor;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setNotaTotal(String nota_total) {
		this.nota_total = nota_total;
	}

	public void setJSON(JSONObject json) {
		this.json = json;
	}
}
