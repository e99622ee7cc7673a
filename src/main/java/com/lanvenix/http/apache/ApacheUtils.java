package com.lanvenix.http.apache;

import com.lanvenix.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** Utilties */
public final class ApacheUtils {
   private ApacheUtils(){}

   /**
    * Get a List of Apache NameValuePairs based on our general-purpose set.
    * @param namedParams The pairs to convert, or null.
    * @return The List of Apache NameValuePairs
    */
   public static List<org.apache.http.NameValuePair> toApacheNameValuePair(List<NameValuePair> namedParams){
      List<org.apache.http.NameValuePair> retVal;
      
      // Null in gives null out, not an empty list.
      if (null==namedParams)
         retVal=null;
      else{
         // The order of the pairs is kept, so encoded form bodies and cache keys come out the same
         // for the same input.
         retVal=new ArrayList<org.apache.http.NameValuePair>(namedParams.size());
         for (NameValuePair param : namedParams) {
            retVal.add(new BasicNameValuePair(param.getName(), param.getValue()));
         }
      }
      return retVal;
   }
}
