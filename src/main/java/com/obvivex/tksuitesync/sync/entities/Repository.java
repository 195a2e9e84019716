package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

/**
 * EventRepository and FolderRepository return null from load for a zero native handle, and always
 * return null from create.
 */
public abstract class Repository<T extends NativeObject>
{

	/**
	 * Saves entity in the backend
	 * @param aEntity The entity to perform the operation on
	 */
	public abstract void save(T aEntity);

	/**
	 * Deletes entity in the backend
	 * @param aEntity The entity to perform the operation on
	 */
	public abstract void delete(T aEntity);

	/**
	 * Fetches entity in the backend
	 * @param aAccount The account to load the entity from
	 * @param aObjectID The id the entity should be loaded from
	 */
	public abstract T load(AbstractTkSuiteAccount aAccount, String aObjectID);

	/**
	 * Creates an empty entity
	 * @param aAccount The account to create the entity for
	 */
	public abstract T create(AbstractTkSuiteAccount aAccount);
}
