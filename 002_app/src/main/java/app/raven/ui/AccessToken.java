package app.raven.ui;

/*
 * Parameter type of the package-level constructors
 * of the Recorder helper classes.
 */
class AccessToken
{
}
