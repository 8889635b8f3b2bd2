/*
 * Classifies a scanned string as a book code, a 13-digit product code or a tracking number in one
 * of two carrier formats, and returns one of the int constants below or -1. classify runs the
 * tests in a fixed order and stops at the first one that passes, so a string that meets several
 * tests gets the earliest type. Each test first checks the length and the characters. All tests
 * except the ISBN one then recompute a check digit from the leading characters and compare it with
 * the last character. All methods are static and keep no state.
 */
package uk.fenvivel.qrreader.parser;

import android.util.Log;

/**
 * Class to detect product codes, ISBN and parcel tracking numbers.
 *
 */
public class CodeClassifier {

    /**
     * Return codes of classify; -1 means no match, so any new code must be non-negative and
     * distinct from these.
     */
    public static final int ISBN = 0;
    public static final int GTIN = 1;
    public static final int UPS = 2;
    public static final int FEDEX = 3;

    /**
     * Detect the type of a barcode from its value.
     *
     * @return the type which can be ISBN, gtin etc., or -1 if unknown
     */
    public static int classify(String value) {

        int retVal = -1;

        Log.d("db", "isbn?");

        // ISBN is tested before GTIN because a 13-digit 978/979 code with a valid check digit
        // passes both tests; with this order such codes always come back as ISBN. value must be
        // non-null, since every test calls length() on it.
        if (isIsbn(value)) { retVal = ISBN; }
        else {

            Log.d("db", "gtin?");

            if (isGtin(value)) { retVal = GTIN; }
            else {

              Log.d("db", "ups?");

                if (isUps(value)) { retVal = UPS; }
                else {

                    Log.d("db", "fedex?");

                    if (isFedEx(value)) { retVal = FEDEX; }
                    else {     Log.d("db", "unknown"); }
              }
            }
        }

        return retVal;
    }

    private static boolean isIsbn(String value) {

        boolean retVal = false;

        // Decides on length, digits and the 978 or 979 prefix alone. A 13-digit 978 string is
        // reported as ISBN whatever its last digit, and classify then never reaches isGtin for it.
        if (value.length() == 13) {

            //ISBN - checking bookland EAN,

            try {

                // The parsed value is discarded and the call matters only for its exception.
                // Thirteen digits always fit in a long, so only a non-digit (other than a leading
                // sign) makes it throw.
                Long.parseLong(value); //check if its 13 digits - take care of non digits

            }
            catch (NumberFormatException e) { return retVal; }

            if ((value.startsWith("978")) || (value.startsWith("979"))) {
                retVal = true;
            }


        }

        return retVal;
    }


    /**
     * gtin-xx (eg upc-xx, ean-xx, isbn-xx) - this method checks for multiple format of product code and checks digit is valid
     * (ISBN-13 also has gtin-13 checking as well, returns double positive result on ISBN format
     *
     */

    private static boolean isGtin(String value) {

        boolean retVal = false;

        // Only the 13-character form is checked; 8- or 12-digit product codes return false.
        if (value.length() == 13) {

            try {
                Long.parseLong(value); //check if it's 13 digits - take care of non digits
            }

            catch (NumberFormatException e) {
                return retVal;
            }
            // parseLong also takes a leading sign, which is no digit
            if (!Character.isDigit(value.charAt(0))) {
                return retVal;
            }
            int evenSum = 0;
            int oddSum  = 0;
            // Weights alternate from the left: indexes 0, 2, …, 10 have weight 1 and indexes 1, 3,
            // …, 11 have weight 3, and the check digit at index 12 is excluded. Example
            // 4006381333931: weight-1 sum 4+0+3+1+3+9=20, weight-3 sum 0+6+8+3+3+3=23, total
            // 20+3*23=89.
            for (int i=0; i<value.length()-1; i++) {
                if (i%2==0) {
                    evenSum += Integer.parseInt(""+value.charAt(i));
                }
                else{
                    oddSum += Integer.parseInt(""+value.charAt(i));
                }

            }

            int sum = (evenSum+3*oddSum);
            // The check digit is the amount needed to reach the next multiple of 10, so 89 gives
            // 10-9=1, which matches the final 1. A total that is already a multiple of 10 gives
            // 10, which is folded to 0.
            int checkyDigit = 10 - (sum%10);
            if (checkyDigit == 10) { checkyDigit = 0;}

            if(checkyDigit == Integer.parseInt(""+value.charAt(value.length()-1)))
                retVal = true;


        }

        return retVal;
    }


    private static boolean isUps (String trackCode) {

        boolean retVal = false;

        // The UPS form has 18 characters starting with 1Z in either case. Characters 2 to 16 carry
        // the data and character 17 is the check digit.
        if ((trackCode.length() == 18) && (trackCode.startsWith("1Z") || trackCode.startsWith("1z"))) {

            // The end index 17 is exclusive, so the check character stays out of the sum.
            String uid = trackCode.substring(2,17);
            char[] charArray = uid.toCharArray();
            int sum =0;
            // count starts at 1, so the first data character is an odd position with weight 1 and
            // the second an even position with weight 2.
            int count =1;
            for(char ch: charArray){
                int n = (int) ch;

                if(count% 2 == 0){    //Even position number
                    if(Character.isDigit(ch)){    //Is ASCII a numeric value
                        int aPos = Integer.parseInt(""+ch);
                        sum += aPos*2;
                    }
                    else{    //It must be an alpha value
                        // A letter becomes a digit by subtracting 63 from its char code and
                        // keeping the last digit: 'A' (65) gives 2 and 'Z' (90) gives 7. Lowercase
                        // letters map differently, e.g. 'a' (97) gives 4.
                        n -= 63;
                        int aPos =  n%10;
                        sum += aPos*2;
                    }
                }
                else{	//Odd position number
                    if(Character.isDigit(ch)){    //Is ASCII a numeric value
                        int aPos = Integer.parseInt(""+ch);
                        sum += aPos;
                    }
                    else{    //It must be an alpha value
                        n -= 63;
                        int aPos =  n%10;
                        sum += aPos;
                    }
                }

                count++;
            }


            // Same rounding to the next multiple of 10 as the GTIN test, so a sum of 47 gives 3
            // and a sum of 50 gives 0. Characters with codes below 63 can make the remainder
            // negative, and that case also becomes 0.
            int total = sum%10;

            if (total != 0) {
                if (total > 0) { total = 10 - total; }
                else           { total = 0; }
            }

            // a letter as the check character gives -1, which matches no total
            if (total == Character.digit(trackCode.charAt(trackCode.length()-1), 10)) {
                retVal = true;
            }

        }

        return retVal;

    }

    private static boolean isFedEx (String trackCode) {

        boolean retVal = false;

        // Only 12-character numeric strings are tested; the first 11 digits are weighted and the
        // 12th is the check digit.
        if (trackCode.length() == 12) {

            //initial check 12 digit
            try {
                Long.parseLong(trackCode);
            }
            catch (NumberFormatException e) { return retVal; }


            char[] charArray = trackCode.substring(0,11).toCharArray();
            // Weights 3, 1, 7 repeat across the 11 digits through j, which wraps from 2 back to 0.
            int[] numericValues = {3,1,7};

            int j=0;
            int sum=0;

            for(char ch: charArray){

                sum += Integer.parseInt(""+ch)*numericValues[j];

                j++;
                if(j>2){
                    j=0;
                }
            }

            // The remainder modulo 11 is the check digit itself, and 10, which is not a single
            // digit, is folded to 0. Example 01234567890x: weighted sum
            // 0+1+14+9+4+35+18+7+56+27+0=171, and 171 mod 11 = 6, so x must be 6.
            sum = sum%11;
            if(sum==10){ sum=0; }

            if(sum == Integer.parseInt(""+trackCode.charAt(trackCode.length()-1)))
                retVal = true;
        }

        return retVal;
    }
}
