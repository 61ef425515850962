/*
 * Adds nothing to ServiceRequest; an instance holds version code 5 and no type.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public class InAppQueryRequest extends ServiceRequest{
}
