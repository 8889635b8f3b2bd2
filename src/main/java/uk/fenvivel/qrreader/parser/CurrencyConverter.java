/*
 * Converts an amount between two currencies by sending a query to a web calculator over HTTP and
 * extracting the number from the JSON reply, and maps a few currency codes to a display symbol.
 * convert blocks the calling thread for the whole request, reads the body with readStream and then
 * trims the rhs text down to digits with at most two decimals. Checked exceptions from the network
 * and from JSON parsing leave convert undeclared through SneakyThrows, so callers must expect
 * them.
 */
package uk.fenvivel.qrreader.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CurrencyConverter {

	@SneakyThrows
	public double convert(double amount, String fromCurrency, String toCurrency) {

		double retVal = 0;

	      HttpClient client = new DefaultHttpClient();
	      
	      // Amount and codes are joined with no separator: 10.0, USD and GBP give q=10.0USD=?GBP.
	      HttpGet httpGet = new HttpGet("http://www.google.com/ig/calculator?hl=en&q="+ amount + fromCurrency +"=?"+ toCurrency);
	      HttpResponse response = client.execute(httpGet);
	      
	      HttpEntity entity = response.getEntity(); 
	      
	      Log.d("qr", "http://www.google.com/ig/calculator?hl=en&q="+ amount + fromCurrency +"=?"+ toCurrency);
	      
	      // With no response body the method returns 0.
	      if(entity != null){
	      
            InputStream instream = entity.getContent();
            
            String data;
            try {
                data = readStream(instream);
            } finally {
                instream.close();
                client.getConnectionManager().shutdown();
            }
            
            JSONObject json = new JSONObject(data);
            
            // Spaces are removed first, so the index arithmetic below counts only the remaining
            // characters.
            String converted = json.getString("rhs").replace(" ", "");
            Log.d("qr", converted);
            
            StringBuilder strBuild = new StringBuilder();
            // dotIndex starts past the end, so the loop scans the whole string until it sees a
            // point. It then becomes the index two places after the point, and the loop stops
            // there, leaving two decimals. Example: 7.8512Britishpounds keeps 7, '.', 8 and 5,
            // stops at index 3 and gives 7.85. Other characters are skipped, so 1,234.5 yields
            // 1234.5.
            int dotIndex = converted.length();
            
            // keep the digits and the decimal point, stopping shortly after the point
            for(int i = 0; i < converted.length(); i++){
                char c = converted.charAt(i);
                if ((c >= '0' && c <= '9') || c == '.'){
                	if (c == '.') {
                		dotIndex = i + 2;
                	}
                    strBuild.append(c);
                }
                if (i >= dotIndex) {break;}
            }
            
            Log.d("multiple_item", "amount: " + amount);
            Log.d("multiple_item", "from: " + fromCurrency);
            Log.d("multiple_item", "to: " + toCurrency);
            Log.d("multiple_item", "currency parser: " + strBuild.toString());
            
            // If no digit was kept the string is empty, and Double.valueOf throws
            // NumberFormatException.
            retVal = Double.valueOf(strBuild.toString());          
            
            return retVal;  
            

          }
      return retVal;
	}
	
	/**
	 * Reads the whole body with the platform default charset and joins the lines without their
	 * line terminators.
	 */
	private String readStream(InputStream instream) throws IOException{
			BufferedReader reader;
			reader = new BufferedReader( new InputStreamReader(instream));
			StringBuffer theBuffer = new StringBuffer();
			while (true) {
				String line = reader.readLine();
				if (line == null)
						break;
				theBuffer.append(line);
			}
		return theBuffer.toString();
	}

  
  /**
   * The code is upper-cased first, so usd and USD match. Unknown codes give an empty string and a
   * null code throws.
   */
  public static String currencySymbol( String currency) {
  	String retVal = "";
  	currency = currency.toUpperCase();
  	
  	if(currency.equals("USD") || currency.equals("AUD") ||
        currency.equals("CAD") || currency.equals("HKD") ||
        currency.equals("NZD") || currency.equals("SGD") ||
        currency.equals("TWD") ){
  		retVal = "$";
  	}
  	else if(currency.equals("EUR")){
  		retVal = "\u20ac";
  	}
  	else if(currency.equals("GBP")){
  		retVal = "\u00A3";
  	}
  	else if(currency.equals("JPY")){
  		retVal = "\u00A5";
  	}
  	else if(currency.equals("CHF")){
  		retVal = "F";
  	}
  	else {
  		retVal = "";
  	}
 
  	return retVal;

	}

}
