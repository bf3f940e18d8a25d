// Stand-in for Firebase Auth's AuthResult: the outcome of a successful sign-in or link.
package com.google.firebase.auth;

public class AuthResult {
}
