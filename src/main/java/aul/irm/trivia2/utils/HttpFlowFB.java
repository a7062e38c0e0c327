/*
 * Sends a GET to the given URL and returns the response body as one trimmed string, or null on any
 * error.
 */
package aul.irm.trivia2.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFlowFB {

	public static String enviarServidor(String cadena){
		try{
			HttpClient httpclient = new DefaultHttpClient();	
			HttpGet httpget = new HttpGet();
			// java.net.URI does not accept a raw "|", so it is escaped before parsing.
			httpget.setURI(new URI(cadena.replace("|", "%7C")));
			HttpResponse respuesta = httpclient.execute(httpget);
			BufferedReader in = new BufferedReader(new InputStreamReader(respuesta.getEntity().getContent()));

			String line;
		    StringBuffer result = new StringBuffer("");
		    // Lines are appended without separators, so line breaks in the body are lost.
		    while ((line = in.readLine()) != null)
		    {
		    	result.append(line);
		    }

		    in.close();
		    return result.toString().trim();
		}catch(Throwable tr){
			tr.printStackTrace(System.out);
			return null;
		}
	}
}
