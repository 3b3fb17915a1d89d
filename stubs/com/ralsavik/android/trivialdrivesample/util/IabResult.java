package com.ralsavik.android.trivialdrivesample.util;

/**
 * Stand-in for the billing helper's IabResult (the result of a billing call). The app only uses
 * its simple name, as the key of the response code in a failed purchase's data.
 */
public class IabResult {
}
