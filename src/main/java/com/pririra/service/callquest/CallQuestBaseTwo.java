/*
 * Empty abstract base class that declares only a no-argument constructor calling Object's.
 */
package com.pririra.service.callquest;

public abstract class CallQuestBaseTwo{
   public CallQuestBaseTwo(){
      super();
   }
}
