/*
 * A type with no members of its own, carrying nothing beyond what Object provides.
 */
package app.model;

public class ServiceEntry
{
}
