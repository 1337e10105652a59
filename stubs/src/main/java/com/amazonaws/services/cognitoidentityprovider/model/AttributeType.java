// Stand-in for the AWS Mobile SDK's user attribute model type. AppHelper only declares a list of
// it and never fills or reads one, so it has no members.
package com.amazonaws.services.cognitoidentityprovider.model;

public class AttributeType {
}
