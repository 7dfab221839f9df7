/*
 * Holds one mutable companion-level string, TEST, shared process-wide and initially "TEST".
 */
package selvalix.sharedbetweenbuildsourceandproject

class SharedCode {
	companion object {
		var TEST = "TEST"
	}
}
