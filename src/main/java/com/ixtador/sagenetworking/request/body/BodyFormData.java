/*
 * String-to-string map that PairedBodyData encodes as key=value pairs.
 */
package com.ixtador.sagenetworking.request.body;

import java.util.HashMap;

public class BodyFormData extends HashMap<String, String>{}
