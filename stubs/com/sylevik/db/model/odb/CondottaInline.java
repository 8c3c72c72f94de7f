// Stand-in for the host program's database model bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.db.model.odb;

/** A pipe with emitters built in. */
public class CondottaInline extends Condotta {
}
