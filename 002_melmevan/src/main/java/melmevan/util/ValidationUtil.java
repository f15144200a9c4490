package melmevan.util;

public class ValidationUtil {
	/**
	 * Cle de controle (formule de Luhn) des len premiers chiffres de num, par exemple la cle du numero
	 * de facturation PS sur 8 chiffres.
	 * 
	 * @return le chiffre cle, "" si num a moins de len caracteres ou s'ils ne sont pas tous des chiffres
	 */
	public static String calculCleS(String num, int len) {
		if (num == null || num.length() < len)
			return "";
		int sum = 0;
		for (int i = 0; i < len; i++) {
			// de droite a gauche, un chiffre sur deux est double en commencant par le dernier
			int d = Character.digit(num.charAt(len - 1 - i), 10);
			if (d < 0)
				return "";
			if (i % 2 == 0) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return Integer.toString((10 - sum % 10) % 10);
	}
}
