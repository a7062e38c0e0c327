/*
 * Carries a solo game's language plus hit and miss counts for seven categories, all held as
 * strings. Every count starts at "0", so a bean sent without being filled still reports zero for
 * each category. Callers set the counters through the paired getters and setters, and no
 * arithmetic happens here.
 */
package aul.irm.trivia2.beans.servidor;

import aul.irm.trivia2.beans.BaseBean;

/**
 * As a BaseBean it can be wrapped by PeticionServidor, which stamps the action onto it.
 */
public class PeticionesPendientesJugarSolo extends BaseBean{

	/**
	 * Language value; unlike the counters it has no default and stays null until set.
	 */
	private String idioma;

	/**
	 * Hit counts for categories one to seven, stored as decimal text rather than ints. Anyone
	 * summing them must parse each one first, since "3" and "2" joined as strings give "32".
	 */
	private String aciertosCat1 = "0";
	private String aciertosCat2 = "0";
	private String aciertosCat3 = "0";
	private String aciertosCat4 = "0";
	private String aciertosCat5 = "0";
	private String aciertosCat6 = "0";
	private String aciertosCat7 = "0";
	
	/**
	 * Miss counts mirror the hit counts one-for-one by category number, with the same "0" default
	 * and text form.
	 */
	private String fallosCat1 = "0";
	private String fallosCat2 = "0";
	private String fallosCat3 = "0";
	private String fallosCat4 = "0";
	private String fallosCat5 = "0";
	private String fallosCat6 = "0";
	private String fallosCat7 = "0";

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getAciertosCat1() {
		return aciertosCat1;
	}

	public void setAciertosCat1(String aciertosCat1) {
		this.aciertosCat1 = aciertosCat1;
	}

	public String getAciertosCat2() {
		return aciertosCat2;
	}

	public void setAciertosCat2(String aciertosCat2) {
		this.aciertosCat2 = aciertosCat2;
	}

	public String getAciertosCat3() {
		return aciertosCat3;
	}

	public void setAciertosCat3(String aciertosCat3) {
		this.aciertosCat3 = aciertosCat3;
	}

	public String getAciertosCat4() {
		return aciertosCat4;
	}

	public void setAciertosCat4(String aciertosCat4) {
		this.aciertosCat4 = aciertosCat4;
	}

	public String getAciertosCat5() {
		return aciertosCat5;
	}

	public void setAciertosCat5(String aciertosCat5) {
		this.aciertosCat5 = aciertosCat5;
	}

	public String getAciertosCat6() {
		return aciertosCat6;
	}

	public void setAciertosCat6(String aciertosCat6) {
		this.aciertosCat6 = aciertosCat6;
	}

	public String getAciertosCat7() {
		return aciertosCat7;
	}

	public void setAciertosCat7(String aciertosCat7) {
		this.aciertosCat7 = aciertosCat7;
	}

	public String getFallosCat1() {
		return fallosCat1;
	}

	public void setFallosCat1(String fallosCat1) {
		this.fallosCat1 = fallosCat1;
	}

	public String getFallosCat2() {
		return fallosCat2;
	}

	public void setFallosCat2(String fallosCat2) {
		this.fallosCat2 = fallosCat2;
	}

	public String getFallosCat3() {
		return fallosCat3;
	}

	public void setFallosCat3(String fallosCat3) {
		this.fallosCat3 = fallosCat3;
	}

	public String getFallosCat4() {
		return fallosCat4;
	}

	public void setFallosCat4(String fallosCat4) {
		this.fallosCat4 = fallosCat4;
	}

	public String getFallosCat5() {
		return fallosCat5;
	}

	public void setFallosCat5(String fallosCat5) {
		this.fallosCat5 = fallosCat5;
	}

	public String getFallosCat6() {
		return fallosCat6;
	}

	public void setFallosCat6(String fallosCat6) {
		this.fallosCat6 = fallosCat6;
	}

	public String getFallosCat7() {
		return fallosCat7;
	}

	public void setFallosCat7(String fallosCat7) {
		this.fallosCat7 = fallosCat7;
	}
	
}
