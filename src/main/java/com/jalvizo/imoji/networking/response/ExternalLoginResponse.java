/*
 * Reply that carries only the inherited status, read through isSuccess.
 */
package com.jalvizo.imoji.networking.response;

public class ExternalLoginResponse extends BasicResponse {
}
