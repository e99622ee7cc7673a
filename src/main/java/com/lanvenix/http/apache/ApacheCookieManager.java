package com.lanvenix.http.apache;

import org.apache.http.client.CookieStore;

/**
 * Managing cookies can come up when we have to keep track of sessions.
 * Otherwise, we want to be as stateless as possible.
 *
 * If we need to manage cookies, we will use a static instance that
 * is shared among all of our requests.
 */
public class ApacheCookieManager {
   
   /**
    * Starts null, so requests run without a shared cookie store until one is set; the same
    * instance is then handed to every client built afterwards.
    */
   private static CookieStore cookieStore=null;
   
   public static synchronized CookieStore getCookieStore(){
      return cookieStore;
   }
   
   public static synchronized void setCookieStore(CookieStore cookieStore_){
      cookieStore=cookieStore_;
   }
}
