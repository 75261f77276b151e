package messenger.v1
