package com.ibm.db2j.vti;

/**
 * Stand-in for the engine's base of read-write virtual tables: an abstract PreparedStatement,
 * from Derby's UpdatableVTITemplate.
 */
public abstract class UpdatableVTITemplate20 extends org.apache.derby.vti.UpdatableVTITemplate
{
}
