/*
 * Array list used as a stack whose top is the last element; pop returns null when empty, whereas
 * getLast throws.
 */
package com.ixlerex.util;

import java.util.ArrayList;

public class MyStackList<E> extends ArrayList<E> {
   private static final long serialVersionUID = 1L;

 public E pop() {
    
	   if(size() == 0) {
		   return null;
	   }
	   
	   E obj = get(size() - 1);
	   remove(size()-1);
	   return obj;
   }
 
 public void push(E obj){
      add(obj);
   }
 
public E getLast(){
	return get(size()-1);
 }
}
