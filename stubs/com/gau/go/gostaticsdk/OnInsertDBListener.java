/* Stand-in for the statistics SDK's insert listener (type only). */
package com.gau.go.gostaticsdk;

public interface OnInsertDBListener {
}
