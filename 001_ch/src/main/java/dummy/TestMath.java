/*
 * Prints Math.min results for ordinary doubles and NaN operands in both argument orders, then
 * exits.
 */
package dummy;

public class TestMath {

	public static void main(String[] args) {
		System.out.println(Math.min(1.0, 2.0));
		System.out.println(Math.min(2.0, 1.0));
		// The int 1 widens to double, and Math.min yields NaN whenever either argument is NaN.
		System.out.println(Math.min(1, Double.NaN));
		System.out.println(Math.min(Double.NaN, 1));
		System.out.println(Math.min(Double.NaN, Double.NaN));
		System.exit(0);
	}

}
