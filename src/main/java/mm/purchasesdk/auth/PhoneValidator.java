/*
 * The whole string must match, so a number with spaces or a country prefix fails.
 */
package mm.purchasesdk.auth;

class PhoneValidator {
    /** A mainland mobile number: 11 digits starting with 1. */
    static boolean isValid(String phone) {
        return phone.matches("1\\d{10}");
    }
}
