/*
 * Declares an empty final class with no constants or other members.
 */
package com.ixtania.vme;

public final class Constants
{
}
