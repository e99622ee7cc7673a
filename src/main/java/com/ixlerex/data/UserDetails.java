/*
 * Wraps the list under the JSON key "Body" and hands out copies of it.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDetails extends BaseModel {

  @SerializedName("Body")
  public List<UserDetailBody> body;

  public UserDetails() {

  }

  public UserDetails( List<UserDetailBody> userDetailBodies ){
    this.body = userDetailBodies;
  }

  public ArrayList<UserDetailBody> getBody() {
    // Returns a new ArrayList on each call, so changes to it do not reach the stored list; a null
    // body stays null.
    return ( body != null ) ? new ArrayList<>( body ) : null;
  }
}
