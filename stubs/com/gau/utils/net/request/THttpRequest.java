/*
 * Stand-in for the HTTP request type of the A/B config centre's client
 * (com.gau.utils.net.request.THttpRequest): a type only, named by the callback interface.
 */
package com.gau.utils.net.request;

public class THttpRequest {
}
