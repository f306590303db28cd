package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Locators are used to locate spatial features in user tables.
 */
public class SeLocator extends SeBaseObject{

	//-- Constants for the SSA commands used to get various types of information:
	private static final int SG_INTERFACE_ID_SSA_LOC_DESCRIBE_OUTPUT = 1;
	/**
	 * Interface ids are always sent as the first SSA input.
	 */
	private static final int SG_INTERFACE_ID_SSA_LOC_LOCATE_TABLE = 2;
	private static final int SG_INTERFACE_ID_SSA_LOC_INPUT_FIELDS = 3;
	private static final int SG_INTERFACE_ID_SSA_LOC_COORDREF = 4;
	private static final int SG_INTERFACE_ID_SSA_LOC_COMMAND = 5;

	/** zero (0) indicates that a locator service is in creation mode */
	public static final int SE_LOCATOR_TEMPLATE = 0;

	/** one (1) indicates that a locator service has been defined and validated */
	public static final int SE_LOCATOR_VALIDATED = 1;

	/** two (2) indicates that a locator service has been defined, validated and attached to a locator table */
	public static final int SE_LOCATOR_DEFINED = 2;

	/** two (2) indicates that a locator service has been defined, validated and attached to a locator table */
	public static final int SE_LOCATOR_ATTACHED = 2;

	//-- Member variables:
	private SeObjectId objectId;	// object id of this locator
	private String name;
	private String owner;
	private String category;
	private int type;
	private String desc;
	/**
	 * Only the first propertyCount entries of the two arrays are used; both may be null when the
	 * count is 0.
	 */
	private int propertyCount;
	private String[] propertyNames;
	private String[] propertyValues;
	private SeConnection connection;

	/**
	 * SSA Input Field description.
	 */
	private class InputFieldInfo
	{
		public String columnName;
		public boolean required;
		public int size;
		public String alias;
	};

	/** set when the next read has to skip the leading status value */
	private boolean loaded = false;
	/** shape of the locator's geometry, cached from the SSA */
	private SeShape shapeCache = null;
	/** cache of the input field data (retrieved from SSA) */
	private List inputFieldCache = null;

	/**
	 * Internal class used for constructing input arrays to the SeLocator
	 * SSA.<p>
	 *
	 * The SSA used by the SeLocator class takes a variable number of
	 * input parameters.  Since this requires that we build the input
	 * structure (a SeSSA.SeInputDesc object) and the input data
	 * dynamically, this class makes things a bit easier.<p>
	 *
	 * Each input is stored as two consecutive entries: its type code
	 * followed by its value.  Internally a SeLocator prepends the
	 * command id and the property string to these inputs.
	 */
	private static class InputParams extends ArrayList {

		/**
		 * Adds an input parameter to the set of inputs
		 *
		 * @param type SSA type code of the input value being passed.
		 * @param value the object representing the value being passed.
		 */
		private void addTypedValue(int type, Object value)
		{
			// The type code comes first and the value second; executeSSA reads the list in these
			// pairs.
			super.add(new Integer(type));
			super.add(value);
		}

		/**
		 * Adds an integer input to the set of inputs
		 *
		 * @param value value to add
		 */
		public void addIntInput(int value)
		{
			// Code 2 is the same type executeSSA gives the integer interface id.
			addTypedValue(2, new Integer(value));
		}

		/**
		 * Adds a string input to the set of inputs
		 *
		 * @param value value to add
		 */
		public void addStringInput(String value)
		{
			// Code 5 is the type executeSSA sizes by string length.
			addTypedValue(5, value);
		}
	}

	/**
	 * Creates a new SeLocator object.
	 *
	 * @param aConnection the connection representing the user who owns the table
	 * the locator belongs to.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeLocator(SeConnection aConnection) throws SeException {

		if (aConnection == null) {
			throwError(-66);
		}
		name = "";
		owner = "";
		desc = "";
		category = "";
		propertyCount = 0;
		this.objectId = new SeObjectId(0L);
		connection = aConnection;
	}

	/**
	 * Creates a new SeLocator object and gets the locator information from
	 * the database for the specified locator service.
	 *
	 * @param aConnection the connection representing the user who owns the table
	 * the locator belongs to.
	 * @param aName the name of the locator service to retrieve from the
	 * database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeLocator(SeConnection aConnection, String aName) throws SeException {

		if (aConnection == null) {
			throwError(-66);
		}
		if (aName == null || aName.length() == 0) {
			throwError(-274);
		}
		name = new String(aName);

		owner = "";
		desc = "";
		category = "";
		propertyCount = 0;
		this.objectId = new SeObjectId(0L);
		connection = aConnection;
		// Looks the locator up by name and fills every field through read().
		getInfo();
	}

	/**
	 * Creates a new SeLocator object and gets the locator information from
	 * the database for the specified locator service.
	 *
	 * @param aConnection the connection representing the user who owns the table
	 * the locator belongs to.
	 * @param aLocatorId the object id of the locator service to retrieve
	 * from the database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeLocator(SeConnection aConnection, SeObjectId aLocatorId) throws SeException {

		SeRequest request = null;
		int sdeError = 0;

		// Object ids below 1 are rejected with the same code as a null connection.
		if ((aConnection == null) || (aLocatorId.intValue() < 1)) {
			throwError(-66);
		}
		try
		{
			name = "";
			owner = "";
			desc = "";
			category = "";
			propertyCount = 0;
			this.objectId = new SeObjectId(0L);
			connection = aConnection;

			// The lock is released after a successful read. An IOException is reported through
			// mode -100, which also releases it.
			connection.lock();

			request = connection.getRequest();
			request.setCommand(request.LOCATOR_GET_INFO_BY_ID);
			request.writeInt(aLocatorId.intValue());
			sdeError = request.send();
			if (sdeError != 0) {
				SeExceptionFactory.raise(connection, sdeError, "", 1);
			}
			// Set just before reading so that read() skips the leading int of this reply.
			loaded = true;
			request.readObject(this);

			connection.unlock();
		}
		catch (IOException ex)
		{
			throwSeError(-10, ex.getMessage(), -100);
		}
	}

	/**
	 * Clones another SeLocator object.
	 *
	 * @param aLocator the SeLocator to clone.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	protected SeLocator(SeLocator aLocator) throws SeException {

		name = aLocator.name;
		owner = aLocator.owner;
		desc = aLocator.desc;
		category = aLocator.category;
		// The copy gets object id 0, so it is not bound to the stored locator. Its property arrays
		// are copies, so edits to them do not reach this object.
		objectId = new SeObjectId(0L);
		type = aLocator.type;
		connection = aLocator.connection;
		propertyNames = aLocator.getProperties();
		propertyValues = aLocator.getValues();
		propertyCount = aLocator.propertyCount;
	}

	/**
	 * Changes the locator service definition in the database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void alter() throws SeException {

		SeRequest request = null;
		int sdeError = 0;

		try
		{
			// Fields are checked before the connection is locked, so an invalid definition fails
			// without holding it.
			validate();

			connection.lock();

			request = connection.getRequest();
			request.setCommand(request.LOCATOR_ALTER);
			loaded = true;
			request.writeObjects(new SeBaseObject[] { this });
			sdeError = request.send();
			if (sdeError != 0) {
				SeExceptionFactory.raise(connection, sdeError, "", 1);
			}

			connection.unlock();
		}
		catch (IOException ex)
		{
			throwSeError(-10, ex.getMessage(), -100);
		}
	}

	/**
	 * Determines the database user qualified name of this locator service.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	private String getQualifiedName() throws SeException {

		String s = null;

		if (name.indexOf(".") != -1)
		{
			s = new String(name);
		}
		else
		{
			if (owner == null || owner.length() == 0)
			{
				s = connection.getUser().toUpperCase() + "." + name;
			}
			else
			{
				s = owner.toUpperCase() + "." + name;
			}
		}
		return s;
	}

	/**
	 * builds a property string.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	private String buildPropertyString() throws SeException {

		StringBuffer buf = new StringBuffer();
		int i = 0;
		int len = 0;
		char[] hexDigit ={ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		for (i = 0; i < propertyCount; i++)
		{
			len = propertyNames[i].length();
			buf.append(propertyNames[i]);
			buf.append('=');

			// use hex format of length (two hex digits)
			len = propertyValues[i].length();
			// Lengths above 255 cannot be held in two hex digits.
			if (len > 255)
			{
				throwError(-66);
			}
			// The length is written as two hex digits, so a value of up to 255 characters fits
			// (FF). Name "Style" with value "US" becomes Style=02"US";
			buf.append(hexDigit[len >> 4]);
			buf.append(hexDigit[len & 15]);
			buf.append('"');
			buf.append(propertyValues[i]);
			buf.append('"');
			buf.append(';');
		}

		return buf.toString();
	}

	/**
	 * SSA wrapper method for executing simple commands.
	 *
	 * @param aCommandID the command id for the SeLocator dispatcher
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	private void runCommand(int aCommandID) throws SeException {

		String qname = null;
		String propString = null;
		SeSSA ssa = null;

		try
		{
			qname = getQualifiedName();
			propString = buildPropertyString();

			InputParams params = new InputParams();
			// Command id first, then the qualified name; runCommand sends no other inputs.
			params.addIntInput(aCommandID);
			params.addStringInput(qname);

			ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_COMMAND, params);
			ssa.close();
			ssa = null;
		}
		catch (SeException e)
		{
			// Any failure is reported as -271 with mode -100, which releases the connection.
			throwSeError(-271, e.getMessage(), -100);
		}
	}

	/**
	 * Validate the locator to ensure it contains valid parameter values.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	private void validate() throws SeException {

		// A name and a category are required; the type must be 0, 1 or 2.
		if (name == null || name.length() == 0) {
			throwError(-274);
		}
		if (category == null || category.length() == 0) {
			throwError(-273);
		}
		if ((type != SE_LOCATOR_TEMPLATE) &&
	    	(type != SE_LOCATOR_VALIDATED) &&
	    	(type != SE_LOCATOR_DEFINED))
		{
			throwError(-277);
		}
		if (propertyCount > 0)
		{
			// With a positive count, both arrays must exist, each name must be non-empty, and each
			// value must be non-null. Empty values are allowed.
			if (propertyNames == null || propertyValues == null) {
				throwError(-66);
			}

			for (int i = 0; i < propertyCount; i++)
			{
				if (propertyNames[i] == null || propertyNames[i].length() == 0)
				{
					throwError(-66);
				}
				if (propertyValues[i] == null) {
					throwError(-66);
				}
			}
		}
	}

	/**
	 * Clones the locator.
	 *
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		try
		{
			return new SeLocator(this);
		}
		catch (SeException ex)
		{
			throw new CloneNotSupportedException(ex.getMessage());
		}
	}

	/**
	 * Creates a locator service in the database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void create() throws SeException {

		SeRequest request = null;
		int sdeError = 0;

		try
		{
			validate();
			// Non-template locators go through command 0 before the definition is stored. A
			// failure there stops the call before the connection is locked.
			if (type != SE_LOCATOR_TEMPLATE) {
				runCommand(0);
			}
			connection.lock();

			request = connection.getRequest();
			request.setCommand(request.LOCATOR_CREATE);
			request.writeObjects(new SeBaseObject[] { this });
			sdeError = request.send();
			if (sdeError != 0) {
				SeExceptionFactory.raise(connection, sdeError, "", 1);
			}

			connection.unlock();
		}
		catch (IOException ex)
		{
			throwSeError(-10, ex.getMessage(), -100);
		}
	}

	/**
	 * Deletes the locator service from the database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void delete() throws SeException {

		SeRequest request = null;
		int sdeError = 0;

		if (name == null || name.length() == 0) {
			throwError(-274);
		}
		try
		{
			connection.lock();

			request = connection.getRequest();
			request.setCommand(request.LOCATOR_DELETE);
			// A locator that was never read from the database keeps object id 0.
			request.writeInt(this.objectId.intValue());
			sdeError = request.send();
			if (sdeError != 0) {
				SeExceptionFactory.raise(connection, sdeError, "", 1);
			}

			connection.unlock();
			// Command 1 runs only after the stored definition has been deleted and the connection
			// released.
			runCommand(1);
		}
		catch (IOException ex)
		{
			throwSeError(-10, ex.getMessage(), -100);
		}
	}

	/**
	 * Returns an array of column definition objects that define the
	 * schema of the table that will be created by the locator if
	 * locate table were called at this time.
	 *
	 * @return an array of <code>SeColumnDefinition</code> objects
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeColumnDefinition[] describeOutput() throws SeException {

		SeColumnDefinition[] defs = null;
		SeSSA ssa = null;

		if (name == null || name.length() == 0) {
			throwError(-274);
		}
		try
		{
			validate();

			InputParams inputParams = new InputParams();
			// A single empty-string input. One column definition is returned per SSA output
			// column.
			inputParams.addStringInput("");

			ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_DESCRIBE_OUTPUT, inputParams);
			defs = new SeColumnDefinition[ssa.getNumColumns()];

			for (int j = 0; j < defs.length; j++) {
				defs[j] = ssa.describeColumn(j);
			}
			ssa.close();
			ssa = null;
			return defs;
		}
		catch (SeException e)
		{
			throwSeError(-271, e.getMessage(), -100);
		}
		catch (Exception e)
		{
			throwSeError(-10, e.getMessage(), -100);
		}
		return defs;
	}

	/**
	 * Executes the locator to create the output table from the
	 * input table and the input parameter information specified.
	 *
	 * @param anInTableName name of input table for locator
	 * @param aWhereClause SQL where clause of sql matching input
	 * fields and values (if necessary)
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public void locateTable(String anInTableName, String aWhereClause) throws SeException {

		SeSSA ssa = null;

		if (name == null || name.length() == 0 || anInTableName == null || anInTableName.length() == 0) {
			throwError(-274);
		}
		// A null where clause is sent as an empty string.
		if (aWhereClause == null) {
			aWhereClause = "";
		}
		try
		{
			validate();

			InputParams inputParams = new InputParams();
			inputParams.addStringInput(anInTableName);
			inputParams.addStringInput(aWhereClause);

			ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_LOCATE_TABLE, inputParams);
			ssa.close();
			ssa = null;
		}
		catch (SeException e)
		{
			throwSeError(-271, e.getMessage(), -100);
		}
		catch (Exception e)
		{
			throwSeError(-10, e.getMessage(), -100);
		}
	}

	/**
	 * Retrieves the locator information from the database.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void getInfo() throws SeException {

		SeRequest request = null;
		int sdeError = 0;

		try
		{
			connection.lock();

			request = connection.getRequest();
			request.setCommand(request.LOCATOR_GET_INFO);
			request.writeString(name);

			sdeError = request.send();
			if (sdeError != 0) {
				SeExceptionFactory.raise(connection, sdeError, "", 1);
			}
			loaded = true;
			request.readObject(this);

			connection.unlock();
		}
		catch (IOException ex)
		{
			throwSeError(-10, ex.getMessage(), -100);
		}
	}

	/**
	 * Set name of this locator service.  User should validate the name
	 * to ensure that it is not empty.
	 *
	 * @param aName the new locator service name.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public void setName(String aName) throws SeException {

		if (aName != null)
		{
			name = new String(aName);
		}
	}

	/**
	 * Get name of this locator service.
	 *
	 * @return the name of the locator service
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public String getName() throws SeException {
		return name.toString();
	}

	/**
	 * Set owner of this locator.
	 *
	 * @param aOwner the new owner name.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public void setOwner(String aOwner) throws SeException {

		if (aOwner != null)
		{
			owner = new String(aOwner);
		}
	}

	/**
	 * Get owner of this locator service.
	 *
	 * @return the name of the owner.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public String getOwner() throws SeException {
		return owner.toString();
	}

	/**
	 * Set category of this locator.  Note that the user
	 * should validate the category before insertion.
	 *
	 * @param aCategory the new category name.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public void setCategory(String aCategory) throws SeException {

		if (aCategory != null)
		{
			category = new String(aCategory);
		}
	}

	/**
	 * Get category of this locator service.
	 *
	 * @return name of the category.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public String getCategory() throws SeException {
		return category.toString();
	}

	/**
	 * Retrieves the object id of the locator.  The object id is only
	 * meaningful for locator definitions that have been read from the
	 * database.
	 *
	 * @return the SeObjectId of this locator object.
	 */
	public SeObjectId getId()
	{
		// Returns a new id object, so callers cannot change this locator's id.
		return new SeObjectId(objectId.longValue());
	}

	/**
	 * Set description of this locator.
	 *
	 * @param aDescription the new description value.
	 */
	public void setDescription(String aDescription)
	{
		this.desc = aDescription.toString();
	}

	/**
	 * Get description of this locator service.
	 *
	 * @return description of the locator service.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public String getDescription() throws SeException
	{
		return desc.toString();
	}

	/**
	 * Set type of this locator.  The type is stored as a simple integer
	 * value; valid types are:<br>
	 * SeLocator.SE_LOCATOR_TEMPLATE<br>
	 * SeLocator.SE_LOCATOR_VALIDATED<br>
	 * SeLocator.SE_LOCATOR_DEFINED
	 *
	 * @param aType the new locator service type.
	 */
	public void setType(int aType)
	{
		this.type = aType;
	}

	/**
	 * Get type of this locator service.
	 *
	 * @return type of locator service.
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public int getType() throws SeException
	{
		return type;
	}

	/**
	 * Get number of properties attached to this locator service.
	 *
	 * @return number of properties
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public int getNumProperties() throws SeException {
		return propertyCount;
	}

	public void setPropertiesValues(int aPropertyCount, String[] aPropertyNames, String[] aPropertyValues) throws SeException {

		// Either array may be longer than the count, but not shorter. A positive count needs
		// names.
		if ((aPropertyNames != null && aPropertyNames.length < aPropertyCount) ||
		    (aPropertyValues != null && aPropertyValues.length < aPropertyCount) ||
		    (aPropertyCount > 0 && aPropertyNames == null))
		{
			throwError(-66);
		}
		// The cached shape and input fields were obtained with the old properties, so both are
		// dropped.
		shapeCache = null;
		 inputFieldCache = null;

		// With no names the locator has no properties, whatever the count or values passed.
		if (aPropertyNames == null)
		{
			propertyNames = null;
			propertyValues = null;
			propertyCount = 0;
			return;
		}

		propertyValues = new String[aPropertyCount];
		propertyNames = new String[aPropertyCount];

		for (int i = 0; i < aPropertyCount; i++)
		{
			if (aPropertyNames[i] == null) {
				throwError(-66);
			}
			propertyNames[i] = aPropertyNames[i];

			// A missing values array or a null value is stored as "", so validate's null-value
			// check passes.
			if (aPropertyValues == null || aPropertyValues[i] == null)
			{
				propertyValues[i] = "";
			}
			else
			{
				propertyValues[i] = aPropertyValues[i];
			}
		}
		propertyCount = aPropertyCount;
		return;
	}

	public String[] getProperties() throws SeException {

		if (propertyNames != null)
		{
			// Copies are returned, so callers cannot change the stored properties. The result is
			// null when no names are set.
			return (String[])propertyNames.clone();
		}
		else
		{
			return null;
		}
	}

	public String[] getValues() throws SeException {

		if (propertyValues != null)
		{
			return (String[])propertyValues.clone();
		}
		else
		{
			return null;
		}
	}

	void read(SeDataInput aStream, int aNetworkVersion) throws IOException {

		// loaded is set just before a request's readObject. The reply then starts with an extra
		// int that must be skipped before the locator fields.
		if (this.loaded) {
			aStream.readInt();
		}

		// Cleared so that a later read without a fresh request does not skip a field.
		this.loaded = false;
		objectId = new SeObjectId(aStream.readInt());
		name = aStream.readString();
		owner = aStream.readString();
		category = aStream.readString();
		type = aStream.readInt();
		desc = aStream.readString();
		propertyCount = aStream.readInt();

		// The arrays are replaced only when the count is positive. Every loop over them is bounded
		// by propertyCount.
		if (propertyCount > 0)
		{
			propertyNames = new String[propertyCount];
			propertyValues = new String[propertyCount];
			for (int i = 0; i < propertyCount; i++)
			{
				propertyNames[i] = aStream.readString();
				propertyValues[i] = aStream.readString();
			}
		}
	}

	void write(SeDataOutput aStream, int aNetworkVersion) throws IOException {

		// The field order must match read(), which reads the same fields after its optional
		// leading int.
		aStream.writeInt(this.objectId.intValue());
		aStream.writeString(name);
		aStream.writeString(owner);
		aStream.writeString(category);
		aStream.writeInt(type);
		aStream.writeString(desc);
		aStream.writeInt(propertyCount);

		if (propertyCount > 0)
		{
			for (int i = 0; i < propertyCount; i++)
			{
				aStream.writeString(propertyNames[i]);
				aStream.writeString(propertyValues[i]);
			}
		}
	}

	/**
	 * Sets a property allowing it to have multiple values.  The
	 * value of property passed in should not contain the double
	 * quote (") character.
	 *
	 * @param aProperty property name
	 * @param aValues value to give property
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void setProperty(String aProperty, String[] aValues) throws SeException {

		String[] oldNames = null;
		String[] oldValues = null;
		String[] newNames = null;
		String[] newValues = null;
		int oldNum = 0;
		int newNum = 0;
		int i = 0;

		oldNames = getProperties();
		oldValues = getValues();
		oldNum = getNumProperties();

		// The arrays are sized for the worst case. Only the first newNum entries are copied by
		// setPropertiesValues.
		newNames = new String[oldNum + aValues.length];
		newValues = new String[oldNum + aValues.length];

		// Every existing entry whose name matches case-insensitively is dropped, and the new
		// values are appended at the end. For example, [A=1,B=2,a=3] with A={x,y} becomes
		// [B=2,A=x,A=y]. An empty values array removes the property.
		for (i = 0; i < oldNum; i++)
		{
			if (!oldNames[i].equalsIgnoreCase(aProperty))
			{
				newNames[newNum] = oldNames[i];
				newValues[newNum++] = oldValues[i];
			}
		}
		for (i = 0; i < aValues.length; i++)
		{
			newNames[newNum] = aProperty;
			newValues[newNum++] = aValues[i];
		}
		setPropertiesValues(newNum, newNames, newValues);
	}

	/**
	 * Called to set one property.
	 *
	 * @param aProperty property name
	 * @param aValue property value
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void setSingleProperty(String aProperty, String aValue) throws SeException {

		String[] tmp = { aValue };
		setProperty(aProperty, tmp);
		return;
	}

	/**
	 * Gets any property value(s) for this locator given a property
	 * name to search for.
	 *
	 * @param aProperty property name to search for.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public String[] getProperty(String aProperty) throws SeException {

		List tempValues = new ArrayList();
		String[] curNames = null;
		String[] curValues = null;
		String[] theValues = null;
		int i = 0, curNum = 0;

		curNames = getProperties();
		curValues = getValues();
		curNum = getNumProperties();
		for (i = 0; i < curNum; i++)
		{
			if (curNames[i].equalsIgnoreCase(aProperty)) {
				tempValues.add(curValues[i]);
			}
		}

		// Returns null rather than an empty array when no entry matches.
		if (tempValues.size() == 0) {
			return null;
		}
		theValues = new String[tempValues.size()];

		for (i = 0; i < tempValues.size(); i++) {
			theValues[i] = (String)tempValues.get(i);
		}
		return theValues;
	}

	/**
	 * Gets a single property value for this locator given a
	 * property name to search for.
	 *
	 * @param aProperty property name to search for.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public String getSingleProperty(String aProperty) throws SeException {

		String[] curNames = null;
		String[] curValues = null;
		int i = 0, curNum = 0;
		String theValue = null;

		curNames = getProperties();
		curValues = getValues();
		curNum = getNumProperties();
		for (i = 0; i < curNum; i++)
		{
			if (curNames[i].equalsIgnoreCase(aProperty))
			{

				// More than one matching entry raises -368. No match returns null.
				if (theValue != null)
				{
					throwError(-368);
				}
				else
				{
					theValue = curValues[i];
				}
			}
		}

		return theValue;
	}

	/**
	 * Called by the user to load a table in the underlying storage
	 * format that matches an input table using a where clause.
	 *
	 * @param inTable name of the input table.
	 * @param aWhere where clause to join tables.
	 * @param someInColumns Columns from the input table to copy into
	 * the created and loaded output table.
	 * @param aKeyColumns key columns for the input table used to join
	 * with the output key columns.
	 * @param someOutKeyColumns The key columns for the output table.
	 * @param anOutTableName name to call the new output table.
	 * @param aConfigKeyword configuration keyword for the output table.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public void locateTable(String inTable, String aWhere, String[] someInColumns, String[] aKeyColumns, String[] someOutKeyColumns, String anOutTableName, String aConfigKeyword) throws SeException {

		if (aWhere == null) {
			aWhere = "";
		}
		// At least one input column and one key column are required.
		if (someInColumns == null || someInColumns.length == 0 ||
			aKeyColumns == null || aKeyColumns.length == 0)
		{
			throwError(-66);
		}
		try
		{
			// All property changes go to a clone, so this locator's own properties are left
			// unchanged.
			SeLocator loc = (SeLocator)this.clone();
			loc.setSingleProperty("OutTableInsertMode", "TRUE");
			loc.setSingleProperty("InTable", inTable);
			loc.setSingleProperty("OutTable", anOutTableName);
			loc.setProperty("InColumns", someInColumns);

			String[] aKeyCols = aKeyColumns;
			if (someOutKeyColumns != null && someOutKeyColumns.length > 0)
			{
				aKeyCols = new String[aKeyColumns.length + someOutKeyColumns.length];

				for (int i = 0; i < aKeyColumns.length; i++)
				{
					aKeyCols[i] = aKeyColumns[i];
				}
				for (int i = 0; i < someOutKeyColumns.length; i++)
				{
					for (int j = 0; j < aKeyColumns.length; j++)
					{
						// An output key column may not repeat an input key column under a
						// case-insensitive match. Keys {"ID"} and out keys {"ROW"} give
						// {"ID","ROW"}.
						if (aKeyColumns[j].compareToIgnoreCase(someOutKeyColumns[i]) == 0)
						{
							throwError(-66);
						}
					}
					aKeyCols[i + aKeyColumns.length] = someOutKeyColumns[i];
				}
			}
			loc.setProperty("InKeyColumns", aKeyCols);
			loc.setProperty("OutKeyColumns", aKeyCols);
			loc.setSingleProperty("ConfigKeyword", aConfigKeyword);

			SeTable newTable = null;
			// createTable runs on the clone and sets its OutColumns property.
			newTable = loc.createTable(inTable, anOutTableName, aKeyCols, aConfigKeyword);

			loc.setType(SeLocator.SE_LOCATOR_DEFINED);
			String loc_owner = newTable.getOwner();
			if (loc_owner == null) {
				loc_owner = loc.getOwner();
			}

			// Construct locator name
			String locName = "_" + loc_owner + "_" + newTable.getName();

			// Names longer than 32 characters are cut to their first 31. For example, a
			// 40-character name becomes 31 characters.
			if (locName.length() > 32) {
				locName = locName.substring(0, 31);
			}
			loc.setName(locName);

			InputParams inputParams = new InputParams();
			inputParams.addStringInput(inTable);
			inputParams.addStringInput(aWhere);

			loc.executeSSA(SG_INTERFACE_ID_SSA_LOC_LOCATE_TABLE, inputParams);

			// The SSA has already filled the output table in insert mode, so the stored definition
			// is reset to the input key columns, with no output table and insert mode FALSE.
			loc.setSingleProperty("OutTable", "");
			loc.setProperty("InKeyColumns", aKeyColumns);
			loc.setProperty("OutKeyColumns", aKeyColumns);
			loc.setSingleProperty("OutTableInsertMode", "FALSE");
			loc.setSingleProperty("Where", aWhere);

			// retry with a numbered suffix while the locator name already exists
			int count = 1;
			while (true)
			{
				try
				{
					newTable.addLocator(loc);
					return;
				}
				catch (SeException e)
				{
					if (e.getSeError().getSdeError() == -276)
					{
						String tmpName = loc.getName();
						String appendStr = "_" + String.valueOf(count++);

						int extra = appendStr.length();
						if ((tmpName.length() + extra) > 32)
						{
							// The name is cut to 31 - extra characters so that it stays at 31
							// characters once the suffix is added.
							tmpName = tmpName.substring(0, 31 - extra);
						}
						tmpName += appendStr;
						loc.setName(tmpName);
					}
					else
					{
						throw e;
					}
				}
			}
		}
		catch (SeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throwSeError(-1, e.getMessage(), -100);
		}
	}

	/**
	 * Returns the shape types of geometry created by this locator.
	 *
	 * @return the nil type mask (1) or-ed with the type mask matching
	 * the shape type of the locator's geometry.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public int getShapeTypes() throws SeException {

		// Bit 1 is always set, and a shape type of 1, 2, 4 or 8 adds 2, 4, 8 or 0x10. Type 4 gives
		// 1 | 8 = 9; any other type gives 1.
		int retVal = 1;
		SeShape tmpShape = getShape2();
		
		switch (tmpShape.getType()) {
			case 1:
				retVal |= 2;
				break;
			case 2:
				retVal |= 4;
				break;
			case 4:
				retVal |= 8;
				break;
			case 8:
				retVal |= 0x10;
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * Returns true if the geometry created by this locator is three-dimensional.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public boolean is3D() throws SeException
	{
		return getShape2().is3D();
	}

	/**
	 * Returns true if the geometry created by this locator is measured.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public boolean isMeasured() throws SeException
	{
		return getShape2().isMeasured();
	}

	/**
	 * Returns the coordinate reference (spatial reference) of shapes
	 * created by this locator.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeCoordinateReference getCoordRef() throws SeException
	{
		return getShape2().getCoordRef();
	}

	/**
	 * Passes the list of input values to the locator as string inputs
	 * and executes it.
	 *
	 * @param someInputValues the input values to locate.
	 *
	 * @return the executed SSA holding the result.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public SeSSA locateSingle(String[] someInputValues) throws SeException {

		SeSSA ssa = null;
		InputParams inputParams = new InputParams();

		for (int i = 0; i < someInputValues.length; i++) {
			inputParams.addStringInput(someInputValues[i]);
		}
		// The values are passed as string inputs in array order. The executed SSA is returned
		// without being closed.
		ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_DESCRIBE_OUTPUT, inputParams);
		return ssa;
	}

	/**
	 * Refreshes the locator table this locator belongs to.
	 *
	 * @param aWhere where clause used to limit the refresh to
	 * the matching locator table records.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public void refresh(String aWhere) throws SeException {

		if (aWhere == null) {
			aWhere = "";
		}
		InputParams inputParams = new InputParams();
		// Command id 2 goes through the same command interface that runCommand uses with 0 in
		// create and 1 in delete.
		inputParams.addIntInput(2);
		inputParams.addStringInput(aWhere);
		executeSSA(SG_INTERFACE_ID_SSA_LOC_COMMAND, inputParams);
	}

	/**
	 * Gets the input field names for this locator service.
	 *
	 * @return an array of names of the input fields of the geolocator.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	public String[] getInputFields() throws SeException {

		List cache = loadInputFields();
		String[] col = new String[cache.size()];
		for (int i = 0; i < col.length; i++) {
			col[i] = ((InputFieldInfo)cache.get(i)).columnName;
		}
		return col;
	}

	/**
	 * Gets the aliases of the input fields.
	 *
	 * @return an array of the input field aliases
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public String[] getInputFieldAliases() throws SeException {

		List cache = loadInputFields();
		String[] col = new String[cache.size()];
		for (int i = 0; i < col.length; i++) {
			col[i] = ((InputFieldInfo)cache.get(i)).alias;
		}
		return col;
	}

	/**
	 * Gets whether each input field is required.
	 *
	 * @return an array of input field required flags.
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public boolean[] getInputFieldRequiredIndicators() throws SeException {

		List cache = loadInputFields();
		boolean[] col = new boolean[cache.size()];
		for (int i = 0; i < col.length; i++) {
			col[i] = ((InputFieldInfo)cache.get(i)).required;
		}
		return col;
	}

	/**
	 * Gets the sizes of the input fields.
	 *
	 * @return an array of input field sizes
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 *
	 */
	public int[] getInputFieldSizes() throws SeException {

		List cache = loadInputFields();
		int[] col = new int[cache.size()];
		for (int i = 0; i < col.length; i++) {
			col[i] = ((InputFieldInfo)cache.get(i)).size;
		}
		return col;
	}

	/**
	 * The input fields are kept in SSA order (with zero being the
	 * first element of the list).
	 */
	private List loadInputFields() throws SeException
	{
		// The input fields come back one row per field, in the order getInputFields reports them.
		InputParams params = new InputParams();
		params.addIntInput(0);
		SeSSA ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_INPUT_FIELDS, params);
		if (inputFieldCache != null) { return inputFieldCache; }
		inputFieldCache = new ArrayList();
		InputFieldInfo info = null;
		SeRow row = null;
		while ((row = ssa.fetch()) != null) {
		    try {
				info = new InputFieldInfo();
				info.columnName = row.getString(0);
				// Columns 0 to 3 are read as name, required flag, size and alias. Any nonzero flag
				// counts as required.
				info.required = row.getShort(1).shortValue() != 0 ? true : false;
				info.size = row.getInteger(2).intValue();
				info.alias = row.getString(3);
			} catch (Exception e) {
				// A row whose columns cannot be read as these types raises -188.
				throwError(-188);
			}
			inputFieldCache.add(info);
		}
		return inputFieldCache;
	}

	private void throwError(int anSdeError) throws SeException
	{
    	throw new SeException(connection, anSdeError, "");
	}

	/**
	 * Throws an SeException; a mode of -100 releases the connection first.
	 */
	private void throwSeError(int anSdeError, String anErrMsg, int aSdShape) throws SeException
	{
		// Mode -100 releases the connection lock before throwing, which makes it the path for
		// failures inside a locked request. Other modes throw with the lock left as it is.
		if (aSdShape == -100) {
			if (connection != null) {
				connection.unlock();
				throw new SeException(connection.getLocale(), anSdeError, anErrMsg);
			} else {
				throw new SeException(new SeLocale(Locale.getDefault()), anSdeError, anErrMsg);
			}
    	} else {
			throw new SeException(connection, anSdeError, anErrMsg);
		}
	}

	/**
	 * There are several calls that need to get the SeShape of the returned
	 * geometry of the locator.  Instead of us writing the code several times
	 * this method does the needed steps to get the SeShape instance.<br>
	 *
	 * This method also caches the SeShape object.
	 */
	private SeShape getShape2() throws SeException {

		// The cache is cleared by setPropertiesValues, so a property change forces a fresh query.
		if (shapeCache != null) {
			return shapeCache;
		}
		InputParams inputParams = new InputParams();
		inputParams.addIntInput(0);
		SeSSA ssa = executeSSA(SG_INTERFACE_ID_SSA_LOC_COORDREF, inputParams);
		SeColumnDefinition col = null;
		SeRow row = null;

		// make sure that the output of this command is a single geometry
		if (ssa.getNumColumns() != 1) {
			throwError(-1);
		}
		col = ssa.describeColumn(0);
		if (col.getType() != 8) {
			throwError(-1);
		}

		row = ssa.fetch();
		shapeCache = row.getShape(0);
		return shapeCache;
	}

	/**
	 * Creates the output table and its layer for a locator service.
	 * This method is called by the above locateTable method.
	 *
	 * @param anInTable name of the input table.
	 * @param anOutTableName name to call the new output table.
	 * @param someInputKeyColumns key columns for the input table used to
	 * join with the output key columns.
	 * @param aConfigKeyword configuration keyword for the output table.
	 */
	private SeTable createTable(String anInTable, String anOutTableName, String[] someInputKeyColumns, String aConfigKeyword)
		throws SeException
	{

		SeColumnDefinition[] locColDefs =
		null,
		origColDefs =
		null;
		String[] outColumnNames = null;

		SeColumnDefinition[] newColDefs =
		null;
		SeTable newTable = null;
		String shapeColName = "";
		int i = 0, j = 0, count = 0;
		int num_keys = someInputKeyColumns.length;

		try
		{
			// Append locator columns to the key columns of the input table
			locColDefs = describeOutput();
			// Key column definitions are taken from the input table and placed ahead of the
			// locator's output columns.
			origColDefs = new SeTable(connection, anInTable).describe();

			newColDefs = new SeColumnDefinition[num_keys + locColDefs.length];

			// set key columns for new table
			for (i = 0; i < num_keys; i++)
			{
				for (j = 0; j < origColDefs.length; j++)
				{
					if (origColDefs[j].getName().equalsIgnoreCase(someInputKeyColumns[i])) {
						break;
					}
				}
				// Every input key column must exist in the input table; otherwise error -38 is
				// raised.
				if (j >= origColDefs.length) {
					throwError(-38);
				}
				newColDefs[i] = origColDefs[j];
			}

			// set locator columns for new table
			for (i = 0; i < locColDefs.length; i++) {
				newColDefs[i + num_keys] = locColDefs[i];
			}

			ensureUniqueColumnNames(newColDefs);

			// The names are read after the uniqueness pass, so OutColumns matches the names
			// actually created.
			outColumnNames = new String[locColDefs.length];
			for (i = 0; i < locColDefs.length; i++) {
				outColumnNames[i] = newColDefs[i + num_keys].getName();
			}

			// Create new table from all columns except the shape column
			SeColumnDefinition[] aColDefs = new SeColumnDefinition[newColDefs.length - 1];

			for (i = 0, count = 0; i < newColDefs.length; i++)
			{
				if (newColDefs[i].getType() != 8)
				{
					aColDefs[count] = newColDefs[i];
					count++;
				}
				else
				{
					shapeColName = newColDefs[i].getName();
				}
			}

			newTable = new SeTable(connection, anOutTableName);
			newTable.create(aColDefs, aConfigKeyword);
			setProperty("OutColumns", outColumnNames);

			// create layer
			SeLayer newLayer = new SeLayer(connection);
			newLayer.setTableName(anOutTableName);
			newLayer.setSpatialColumnName(shapeColName);
			newLayer.setShapeTypes(getShapeTypes());
			newLayer.set3D(is3D());
			newLayer.setMeasured(isMeasured());
			SeCoordinateReference coordRef = getCoordRef();
			newLayer.setCoordRef(coordRef);
			newLayer.setCreationKeyword(aConfigKeyword);

			// set grid params
			SeExtent loc_ext = coordRef.getXYEnvelope();
			double width = loc_ext.getMaxX() - loc_ext.getMinX();
			double height = loc_ext.getMaxY() - loc_ext.getMinY();
			// The grid cell is a tenth of the shorter side of the envelope. A 1000 by 500 extent
			// gives 500 / 10 = 50.
			double cellsize = Math.min(width, height) / 10.0;
			newLayer.setGridSizes(cellsize, 0.0, 0.0);
			try
			{
				newLayer.create(1000, 1);
			}
			catch (SeException e)
			{
				// Only error codes above -1000 are rethrown. Codes of -1000 and below are ignored,
				// and the table is still returned.
				if (e.getSeError().getSdeError() > -1000) {
					throw e;
				}
			}
		}
		catch (SeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throwSeError(-1, e.getMessage(), -100);
		}
		return newTable;
	}

	/**
	 * Helper method to ensure that all columns have unique column names.
	 * Column names that aren't unique get a _# appended after the column
	 * name is truncated to be at most (32-length_of_#_string).
	 *
	 * @param defs an array of SeColumnDefinition objects
	 * @return true if any column name was changed
	 */
	private static boolean ensureUniqueColumnNames(SeColumnDefinition[] defs)
		throws SeException
	{

		boolean theChanged = false;
		boolean keepGoing = true;
		String tmp1, tmp2, tmp3;
		int i = 0, j = 0;
		int count = 0;

		while (keepGoing)
		{
			// A renamed column can collide with another name, so the full pass repeats until a
			// pass finds no duplicates.
			keepGoing = false;
			for (j = 1; j < defs.length; j++)
			{
				for (i = 0; i < j; i++)
				{
					tmp3 = defs[i].getName();
					tmp2 = defs[j].getName();
					if (tmp3.equalsIgnoreCase(tmp2))
					{
						// dup'd names
						int anInt = new Integer(count).intValue();
						tmp2 = "_" + anInt;
						// The earlier column's name is used as the base and cut to leave room for
						// the suffix, so the result is at most 32 characters.
						tmp1 = tmp3.substring(0, Math.min(tmp3.length(), 32 - tmp2.length())) + tmp2;
						defs[j] = new SeColumnDefinition(tmp1, defs[j].getType(), defs[j].getSize(), defs[j].getScale(), true);
						theChanged = true;
						keepGoing = true;
						count++;
					}
				}
			}
		}
		return theChanged;
	}

	/**
	 * Intermediate method for executing the SSA.  This is mainly used to
	 * build the SSA input descriptions and data array.
	 *
	 * @param anInterfaceID ID for locator SSA class.
	 * @param someInputParams the type/value pairs of the inputs.
	 *
	 * @return an <code>SeSSA</code> object
	 *
	 * @exception SeException
	 * Errors are readily available to the user by calling the
	 * method <code>SeError.getSdeError()</code>
	 */
	private SeSSA executeSSA(int anInterfaceID, InputParams someInputParams)
		throws SeException
	{
		int num_inputs = someInputParams.size();
		// An odd size means a type code has no value after it, so the pairing used below would
		// shift.
		if (num_inputs % 2 != 0) {
			throwError(-1);
		}

		// Each parameter is a type/value pair, and the interface id and the property string take
		// two more slots. For example, the two string inputs of locateTable give 4 list entries,
		// so 4 / 2 + 2 = 4 inputs.
		int inputCount = (num_inputs / 2) + 2;
		Vector data = new Vector(inputCount);
		SeSSA.SeInputDesc[] inputs = new SeSSA.SeInputDesc[inputCount];

		// load up the interface ID (an integer with the command)
		inputs[0] = new SeSSA.SeInputDesc();

		inputs[0].setType(2);
		inputs[0].setSize(0);
		data.add(new Integer(anInterfaceID));

		// serialize the property strings
		String tmpString =buildPropertyString();
		inputs[1] = new SeSSA.SeInputDesc();
		inputs[1].setType(5);
		inputs[1].setSize(tmpString.length());
		data.add(tmpString);

		// load in the values from the param list in the correct order
		for (int i = 0, k = 2; i < num_inputs; i += 2, k++)
		{
			inputs[k] = new SeSSA.SeInputDesc();
			int paramType = ((Integer)someInputParams.get(i)).intValue();
			inputs[k].setType(paramType);

			Object value = someInputParams.get(i + 1);
			int len = 0;
			// String inputs are sized by their length; every other type is sent with size 0.
			if (paramType == 5) {
				len = ((String)value).length();
			}
			inputs[k].setSize(len);
			data.add(value);
		}

		// now execute the SSA
		SeSSA ssa = new SeSSA(connection, true, (short)inputCount, inputs, data, "locssa");
		ssa.execute();
		return ssa;
	}

}  // class
