// Stand-in for the AWS Mobile SDK's client configuration; AppHelper only passes a default one to
// the user pool, so it carries nothing.
package com.amazonaws;

public class ClientConfiguration {
}
