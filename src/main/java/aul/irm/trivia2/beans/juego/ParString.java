/*
 * Holds a pair of strings and provides three comparators for sorting collections of pairs. The
 * first orders by the first value alphabetically under the default locale. The second reads the
 * first value as an integer and orders from highest to lowest. The third orders by the second
 * value alphabetically.
 */
package aul.irm.trivia2.beans.juego;

import java.text.Collator;
import java.util.Comparator;

public class ParString {
	private String valor1;
	private String valor2;
	
	/**
	 * Ordena alfabéticamente por valor1 según el idioma del dispositivo, sin distinguir acentos ni mayúsculas.
	 */
	public static final Comparator VALUE_1_ORDER =
		            new Comparator() {
		                // Builds a fresh collator on every comparison, so each sort uses whatever
		                // default locale is current at that moment.
		                public int compare(Object o1, Object o2) {
		                    String e1 = ((ParString) o1).getValor1();
		                    String e2 = ((ParString) o2).getValor1();
		                    Collator collator = Collator.getInstance();
		                    // Primary strength counts only base-letter differences, so accented
		                    // and capitalised variants of the same word compare as equal.
		                    collator.setStrength(Collator.PRIMARY);
		                    return collator.compare(e1, e2);
		                }
		            };
	
	/**
	 * Método de ordenación por el valor numérico de value1, de mayor a menor
	 */
	public static final Comparator VALUE_1_INT_ORDER =
		            new Comparator() {
		                public int compare(Object o1, Object o2) {
		                    // Both first values must parse as integers; a non-numeric or null
		                    // value makes parseInt throw NumberFormatException, which ends the
		                    // sort.
		                    Integer e1 = Integer.parseInt(((ParString) o1).getValor1());
		                    Integer e2 = Integer.parseInt(((ParString) o2).getValor1());
		                    Collator collator = Collator.getInstance();
		                    collator.setStrength(Collator.PRIMARY);
		                    // Larger numbers go first: comparing "12" with "3" gives e1=12 > e2=3,
		                    // returns -1, and so "12" is placed before "3".
		                    if (e1>e2){
		                    	return -1;
		                    }
		                    else if (e1<e2){
		                    	return 1;
		                    }
		                    else{
		                    	return 0;
		                    }
		                }
		            };
	
	public static final Comparator VALUE_2_ORDER =
		            new Comparator() {
		                // Same collator settings as VALUE_1_ORDER, applied to the second value in
		                // ascending order.
		                public int compare(Object o1, Object o2) {
		                    String e1 = ((ParString) o1).getValor2();
		                    String e2 = ((ParString) o2).getValor2();
		                    Collator collator = Collator.getInstance();
		                    collator.setStrength(Collator.PRIMARY);
		                    return collator.compare(e1, e2);
		                }
		            };
	
	
	public ParString(String valor1, String valor2) {
		this.valor1 = valor1;
		this.valor2 = valor2;
	}

	public ParString() {
	}

	public String getValor1() {
		return valor1;
	}

	public void setValor1(String valor1) {
		this.valor1 = valor1;
	}

	public String getValor2() {
		return valor2;
	}

	public void setValor2(String valor2) {
		this.valor2 = valor2;
	}
}
