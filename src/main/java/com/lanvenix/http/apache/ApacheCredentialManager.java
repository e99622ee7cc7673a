package com.lanvenix.http.apache;

import org.apache.http.client.CredentialsProvider;

/**
 * This class is a hook for anyone using Apache-based classes to determine if there
 * is credential information that should be made available to the call to execute()
 * on DefaultHttpClient.
 */
public class ApacheCredentialManager {

   /**
    * Created eagerly, so getInstance never returns null and setInstance refuses null to keep it
    * that way.
    */
   private static ApacheCredentialManager mgr = new ApacheCredentialManager();
   
   public static synchronized ApacheCredentialManager getInstance() {
      return mgr;
   }
   
   /**
    * This is a "hook" for users to override the default manager
    * @param newMgr The manager to use from now on; must not be null.
    */
   public static synchronized void setInstance(ApacheCredentialManager newMgr) {
      if (null==newMgr) {
         throw new IllegalArgumentException("Unable to set instance to null");
      }
      // Only requests built after this swap see the new manager, since each one looks it up when
      // it runs.
      mgr = newMgr;
   }
   
   /** Users can extend this class but must do so with knowledge and understanding of the class */
   protected ApacheCredentialManager(){}
   
   /**
    * The default implementation is to do nothing.
    * @param credentialsProvider The credential information that is about to be used to make the request.
    */
   public void updateCredentials(CredentialsProvider credentialsProvider){
   }
}
