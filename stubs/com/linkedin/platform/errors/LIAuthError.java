// Stand-in for the LinkedIn Mobile SDK: a failed sign-in.
package com.linkedin.platform.errors;

public class LIAuthError {
}
