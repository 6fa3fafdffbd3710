/*
 * Declares a class that has no fields, constructors or methods.
 */
package dispatch;

public class Dispatcher {
}
