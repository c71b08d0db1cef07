/*
 * Map from form field name to the File uploaded for it.
 */
package com.ixtador.sagenetworking.request.body;

import java.io.File;
import java.util.HashMap;

public class MultipartFormData extends HashMap<String, File>{}
