// Stand-in for the request library's priority (no registry serves the library); RequestBuilder takes it and ignores it.
package app.network.common;

public enum Priority
{
    LOW
}
