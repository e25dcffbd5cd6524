/*
 * Declares an empty public class with no fields or methods.
 */
package belmebex.test.smsgateway;

public class Handler{

}
