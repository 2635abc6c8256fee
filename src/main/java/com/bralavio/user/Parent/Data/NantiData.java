/*
 * Declares an empty class with no fields or methods.
 */
package com.bralavio.user.Parent.Data;

public class NantiData 
{

}
