package com.ixtador.disklrucache;

import java.io.Serializable;

/**
 * Represent a Cacheable object
 * 
 *
 */
public interface Cacheable extends Serializable{

}
