package com.ixsatia.config;

import java.io.Serializable;

/**
 * A user as the REST service describes one. StartScreen only holds a field of this type.
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 4431236218474629313L;

}
