// Stand-in for the request library's priority (no registry serves the library); the requests run in the order they are made.
package app.network.common;

public enum Priority
{
    LOW, MEDIUM, HIGH, IMMEDIATE
}
