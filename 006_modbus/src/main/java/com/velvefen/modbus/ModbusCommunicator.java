/*
 * Gives callers one object that talks Modbus to a device over TCP, serial ASCII or serial RTU,
 * with the transport chosen by the static factory that builds it. Each request method builds a
 * service object for the request and hands it to sendMessage, which runs it through the port to
 * write, read, verify and unpack the reply; the reply bytes then go to a matching Ack class. The
 * only shared state is the port and the serial settings, which open() applies after opening a
 * serial port. The expected order is factory, open(), requests, then close(), which also serves
 * try-with-resources.
 */
package com.velvefen.modbus;

import com.velvefen.modbus.enums.ModbusErrorCode;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.enums.ModbusPortType;
import com.velvefen.modbus.exceptions.ConnectionException;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.MonitorException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.exceptions.SerialPortParametersNotSet;
import com.velvefen.modbus.message.ModbusMessage;
import com.velvefen.modbus.port.ModbusIPPort;
import com.velvefen.modbus.port.ModbusPort;
import com.velvefen.modbus.port.ModbusSerialASCIIPort;
import com.velvefen.modbus.port.ModbusSerialPort;
import com.velvefen.modbus.port.ModbusSerialRTUPort;
import com.velvefen.modbus.port.SerialPortParams;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;
import com.velvefen.modbus.services.IpConfigReadService;
import com.velvefen.modbus.services.IpConfigRebootService;
import com.velvefen.modbus.services.IpConfigWriteService;
import com.velvefen.modbus.services.ModbusService;
import com.velvefen.modbus.services.ReadCoils;
import com.velvefen.modbus.services.ReadCoilsAck;
import com.velvefen.modbus.services.ReadDiscreteInputs;
import com.velvefen.modbus.services.ReadDiscreteInputsAck;
import com.velvefen.modbus.services.ReadFileService;
import com.velvefen.modbus.services.ReadFileServiceAck;
import com.velvefen.modbus.services.ReadHoldingRegisters;
import com.velvefen.modbus.services.ReadHoldingRegistersAck;
import com.velvefen.modbus.services.ReadInputRegisters;
import com.velvefen.modbus.services.ReadInputRegistersAck;
import com.velvefen.modbus.services.WriteFileService;
import com.velvefen.modbus.services.WriteFileServiceAck;
import com.velvefen.modbus.services.WriteMultipleCoils;
import com.velvefen.modbus.services.WriteMultipleCoilsAck;
import com.velvefen.modbus.services.WriteMultipleRegisters;
import com.velvefen.modbus.services.WriteMultipleRegistersAck;
import com.velvefen.modbus.services.WriteSingleCoil;
import com.velvefen.modbus.services.WriteSingleCoilAck;
import com.velvefen.modbus.services.WriteSingleRegister;
import com.velvefen.modbus.services.WriteSingleRegisterAck;
import com.velvefen.modbus.services.object.Deforce;
import com.velvefen.modbus.services.object.DeforceAck;
import com.velvefen.modbus.services.object.Force;
import com.velvefen.modbus.services.object.ForceAck;
import com.velvefen.modbus.services.object.ForceOff;
import com.velvefen.modbus.services.object.ForceOffAck;
import com.velvefen.modbus.services.object.ForceOn;
import com.velvefen.modbus.services.object.ForceOnAck;
import com.velvefen.modbus.services.object.IpConfig;
import com.velvefen.modbus.services.object.Monitor;
import com.velvefen.modbus.services.object.MonitorAck;
import com.velvefen.modbus.services.object.MonitorRepeat;
import com.velvefen.modbus.services.object.MonitorResponse;
import com.velvefen.modbus.services.object.config.BIOSRead;
import com.velvefen.modbus.services.object.config.BIOSReadAck;
import com.velvefen.modbus.services.object.config.BIOSWrite;
import com.velvefen.modbus.services.object.config.BIOSWriteAck;
import com.velvefen.modbus.services.object.config.IOConfigRead;
import com.velvefen.modbus.services.object.config.IOConfigReadAck;
import com.velvefen.modbus.services.object.config.IOConfigUpdate;
import com.velvefen.modbus.services.object.config.IOConfigUpdateAck;
import com.velvefen.modbus.services.object.config.IOConfigWrite;
import com.velvefen.modbus.services.object.config.IOConfigWriteAck;
import com.velvefen.modbus.services.object.config.IOParameterRead;
import com.velvefen.modbus.services.object.config.IOParameterReadAck;
import com.velvefen.modbus.services.object.config.IOParameterWrite;
import com.velvefen.modbus.services.object.config.IOParameterWriteAck;
import com.velvefen.modbus.services.object.config.SlotParameterRead;
import com.velvefen.modbus.services.object.config.SlotParameterReadAck;
import com.velvefen.modbus.services.object.config.SlotParameterWrite;
import com.velvefen.modbus.services.object.config.SlotParameterWriteAck;
import com.velvefen.modbus.services.object.config.response.BIOSParameters;
import com.velvefen.modbus.services.object.config.response.CardInfo;
import com.velvefen.modbus.services.object.config.response.IOParameters;
import com.velvefen.modbus.services.object.config.response.SlotParameters;

import java.util.List;

import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main api class. Starting point
 */
public class ModbusCommunicator implements AutoCloseable{
  private static final Logger LOGGER = LoggerFactory.getLogger(ModbusCommunicator.class); 
  /**
   * Standard Modbus TCP port, used when createModbusIPCommunicator is given only a host.
   */
  private static final int PORT_DEFAULT = 502;
  /**
   * Passed unchanged to every port constructor as its timeout argument; nothing here changes it
   * later.
   */
  private static final int DEFAULT_TIMEOUT_MILISECONDS = 300;
  /**
   * Passed to every port constructor as the turnaround argument, next to the timeout.
   */
  private static final int DEFAULT_TURNAROUND_MILISECONDS = 300;
  
  /**
   * Set by exactly one factory before the instance is returned and never reassigned, so the
   * methods use it without a null check.
   */
  private ModbusPort modbusPort;
  /**
   * Never read for TCP; for a serial port open() throws SerialPortParametersNotSet if it is still
   * null.
   */
  private SerialPortParams serialPortParams;
  
  /**
   * Private so that instances come only from the factories, each of which assigns modbusPort.
   */
  private ModbusCommunicator (){
  }
  
  /**
   * Fills in 115200 baud, 8 data bits, no parity and 1 stop bit. If the builder throws, the error
   * is only logged and serialPortParams stays null, so the failure surfaces later when open()
   * rejects the missing settings.
   */
  private void setDefaultParams(){
    try {
      SerialPortParams.Builder builder = new SerialPortParams.Builder()
                                              .setBaudRate(SerialPortBaudRate.BAUDRATE_115200)
                                              .setDataBits(SerialPortDataBits.DATABITS_8)
                                              .setParity(SerialPortParity.PARITY_NONE)
                                              .setStopBits(SerialPortStopBits.STOPBITS_1);
      this.serialPortParams = builder.build();
    } catch (SerialPortParametersNotSet e) {
      LOGGER.error("Failed to set default serial port parameters", e);
    }
  }
  
  public static ModbusCommunicator createModbusIPCommunicator(String host){
    return createModbusIPCommunicator(host, PORT_DEFAULT);
  }
  
  public static ModbusCommunicator createModbusIPCommunicator(String host, int port){
    ModbusCommunicator communicator = new ModbusCommunicator();
    // Only the port object is built here; checkConnection and open are called later, in open().
    communicator.modbusPort = new ModbusIPPort(host, port, DEFAULT_TIMEOUT_MILISECONDS, DEFAULT_TURNAROUND_MILISECONDS);
    return communicator;
  }
  
  /**
   * portParameters may be null here; nothing checks it until open(), which then throws
   * SerialPortParametersNotSet, and the RTU factory below behaves the same way.
   */
  public static ModbusCommunicator createModbusASCIICommunicator(String commPort, SerialPortParams portParameters){
    ModbusCommunicator communicator = new ModbusCommunicator();
    communicator.serialPortParams = portParameters;
    communicator.modbusPort = new ModbusSerialASCIIPort(commPort, DEFAULT_TIMEOUT_MILISECONDS, DEFAULT_TURNAROUND_MILISECONDS);
    return communicator;
  }
  
  /**
   * Same as the ASCII factory except for the RTU port type.
   */
  public static ModbusCommunicator createModbusRTUCommunicator(String commPort, SerialPortParams portParameters){
    ModbusCommunicator communicator = new ModbusCommunicator();
    communicator.serialPortParams = portParameters;
    communicator.modbusPort = new ModbusSerialRTUPort(commPort, DEFAULT_TIMEOUT_MILISECONDS, DEFAULT_TURNAROUND_MILISECONDS);
    return communicator;
  }
  
  public static ModbusCommunicator createModbusASCIICommunicator(String commPort){
    // Reuses the two-argument factory with null, then setDefaultParams replaces the null with
    // defaults.
    ModbusCommunicator communicator = createModbusASCIICommunicator(commPort, null);
    communicator.setDefaultParams();
    return communicator;
  }
  
  public static ModbusCommunicator createModbusRTUCommunicator(String commPort){
    ModbusCommunicator communicator = createModbusRTUCommunicator(commPort, null);
    communicator.setDefaultParams();
    return communicator;
  }
  
  /**
   * Order matters: checkConnection runs before open, and serial settings are applied only once the
   * port is open. Every exception is printed to standard output and rethrown unchanged, so callers
   * still see its original type.
   */
  public void open() throws Exception {
    try {
      modbusPort.checkConnection();
      System.out.println("- port open");
      modbusPort.open();
      // Only serial ports get line settings; this type check is what the cast in setPortParameters
      // depends on.
      if(ModbusPortType.SERIAL.equals(modbusPort.getType())){
        try {
          setupSerialPortParameters();
        } catch (Exception e) {
          // Closing before rethrowing keeps a port whose settings could not be applied from
          // staying open.
          modbusPort.close();
          throw e;
        }
      }
    } catch (ConnectionException ex) {
      // ConnectionException is caught first so that its message can be printed; any other
      // exception prints only a fixed prefix.
      System.out.println("MODBUS4J ERROR: " + ex.getMessage());
      throw ex;
    } catch (Exception ex){
      System.out.println("MODBUS4J ERROR");
      throw ex;
    }
  }
  
  private void setupSerialPortParameters() throws SerialPortException, SerialPortParametersNotSet{
    // Checking first turns missing settings into SerialPortParametersNotSet instead of a
    // NullPointerException from the getters in setPortParameters.
    checkSerialParameters();
    setPortParameters();
  }
  
  private void checkSerialParameters() throws SerialPortParametersNotSet{
    if(this.serialPortParams == null){
      throw new SerialPortParametersNotSet();
    }
  }
  
  /**
   * Argument order is baud rate, data bits, stop bits, parity.
   */
  private void setPortParameters() throws SerialPortException{
    ((ModbusSerialPort)modbusPort).setParams(serialPortParams.getBaudRate(), serialPortParams.getDataBits(), serialPortParams.getStopBits(), serialPortParams.getParity());
  }

  /**
   * @return Return the underlying modbus port that was created.
   */
  public ModbusPort getModbusPort() {
    return modbusPort;
  }
  
  /**
   * Closes the port without checking whether open() succeeded; modbusPort is kept, not cleared.
   */
  @Override
  public void close() throws Exception {
    LOGGER.info("Closing Modbus port");
    modbusPort.close();
  }
  
  /**
   * Package-private core of every request. The returned array is the APDU buffer after recv2pdu;
   * the check below reads the function code from byte 1 and, in an exception reply, the error code
   * from byte 2.
   */
  byte[] sendMessage(ModbusService service) throws Exception, NoResponseException{
    ModbusMessage msg = new ModbusMessage();
    // Add the slave ID
    msg.setSlaveId(service.getSlaveId());
    // Add data payload
    msg.setApduBuffer(service.toAPDU());
    // Each call runs pdu2send, write, read, verify and recv2pdu on the same msg in this order;
    // recv2pdu comes last because the check below reads its result from the APDU buffer.
    modbusPort.pdu2send(msg);
    // Send message and read response
    modbusPort.write(msg);
    modbusPort.read(msg);
    // Both buffers are logged before verify and recv2pdu run, so the raw exchange is recorded even
    // when one of those steps throws.
    LOGGER.trace("Sent message: {}", getByteArrayString(msg.getApduBuffer()));
    LOGGER.trace("Received message: {}", getByteArrayString(msg.getReceiveBuffer()));
    // Interpret response
    modbusPort.verify(msg);
    modbusPort.recv2pdu(msg);
    // The device answers a request it refuses with its function code plus 0x80 and an error code.
    if ((msg.getApduBuffer()[1] & ModbusErrorCode.flag) != 0) {
      // Masking gives the code as 0..255: an error byte 0x02 becomes 2, and a byte 0x8B becomes
      // 139 instead of -117.
      throw new ModbusException(msg.getApduBuffer()[2] & 0xFF);
    }
    // On success the whole APDU buffer is returned for the caller's Ack constructor to read.
    return msg.getApduBuffer();
  }
  
  /**
   * Formats bytes as two-digit uppercase hex separated by spaces, 16 per row; 20 bytes give one
   * row of 16 and a second row of 4. The result starts with a newline and ends with a row of
   * asterisks, so each dump stands apart in the trace log.
   */
  private String getByteArrayString(byte[] array){
    StringBuilder sb = new StringBuilder("\n");
    int count = 0;
    for (byte temp : array) {
      sb.append(String.format("%02X", temp & 0xFF)).append(" ");
      if (++count == 16){
        count = 0;
        sb.append("\n");
      }
    }
    sb.append("\n").append("****************************").append("\n");
    return sb.toString();
  }
  
  /**
   * numberOfCoils goes both into the request and, with the reply, into ReadCoilsAck, whose
   * getValues result is returned.
   */
  public boolean[] readCoils(int plcAddress, int startAddress, int numberOfCoils) throws Exception{
    final ReadCoils readCoils = new ReadCoils(plcAddress, startAddress, numberOfCoils);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(readCoils);
    final ReadCoilsAck ack = new ReadCoilsAck(readBuffer, numberOfCoils);
    return ack.getValues();
  }
  
  /**
   * Same flow as readCoils, using the discrete input request and ack.
   */
  public boolean[] readDiscreteInputs(int plcAddress, int startAddress, int numberOfInputs) throws Exception{
    final ReadDiscreteInputs readDiscreteInputs = new ReadDiscreteInputs(plcAddress, startAddress, numberOfInputs);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(readDiscreteInputs);
    final ReadDiscreteInputsAck ack = new ReadDiscreteInputsAck(readBuffer, numberOfInputs);
    return ack.getValues();
  }
  
  /**
   * The register count is given to the ack together with the reply, as well as to the request.
   */
  public int[] readHoldingRegisters(int plcAddress, int startAddress, int numberOfRegisters) throws Exception{
    final ReadHoldingRegisters readHoldingRegisters = new ReadHoldingRegisters(plcAddress, startAddress, numberOfRegisters);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(readHoldingRegisters);
    final ReadHoldingRegistersAck ack = new ReadHoldingRegistersAck(readBuffer, numberOfRegisters);
    return ack.getValues();
  }
  
  /**
   * Same flow as readHoldingRegisters, for input registers.
   */
  public int[] readInputRegisters(int plcAddress, int startAddress, int numberOfRegisters) throws Exception{
    final ReadInputRegisters readInputRegisters = new ReadInputRegisters(plcAddress, startAddress, numberOfRegisters);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(readInputRegisters);
    final ReadInputRegistersAck ack = new ReadInputRegistersAck(readBuffer, numberOfRegisters);
    return ack.getValues();
  }
  
  /**
   * Nothing is returned; the reply is passed to WriteSingleCoilAck and the object dropped, so any
   * check of the reply lives in that constructor. The other write, force and config-write methods
   * below use the same pattern.
   */
  public void writeSingleCoil(int plcAddress, int startAddress, boolean value) throws Exception{
    final WriteSingleCoil writeSingleCoil = new WriteSingleCoil(plcAddress, startAddress, value);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(writeSingleCoil);
    new WriteSingleCoilAck(readBuffer);
  }
  
  public void writeMultipleCoils(int plcAddress, int startAddress, boolean[] values) throws Exception{
    final WriteMultipleCoils writeMultipleCoils = new WriteMultipleCoils(plcAddress, startAddress, values);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(writeMultipleCoils);
    new WriteMultipleCoilsAck(readBuffer);
  }
  
  public void writeSingleRegister(int plcAddress, int startAddress, int value) throws Exception{
    final WriteSingleRegister writeSingleRegister = new WriteSingleRegister(plcAddress, startAddress, value);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(writeSingleRegister);
    new WriteSingleRegisterAck(readBuffer);
  }
  
  public void writeMultipleRegisters(int plcAddress, int startAddress, int[] values) throws Exception{
    final WriteMultipleRegisters writeMultipleRegisters = new WriteMultipleRegisters(plcAddress, startAddress, values);
    // Send message and read data.
    final byte[] readBuffer = sendMessage(writeMultipleRegisters);
    new WriteMultipleRegistersAck(readBuffer);
  }
  
  /**
   * Returns the bytes ReadFileServiceAck gives back; registerCount goes only into the request, not
   * into the ack.
   */
  public byte[] readFile(int plcAddress, int fileNumber, int startAddress, int registerCount) throws Exception{
    final ReadFileService readFileService = new ReadFileService(plcAddress, fileNumber, startAddress, registerCount);
    final byte[] result = sendMessage(readFileService);
    final ReadFileServiceAck ack = new ReadFileServiceAck(result);
    return ack.getData();
  }
  
  /**
   * registerCount and data are passed separately to the request, so nothing here ties the count to
   * the length of data.
   */
  public void writeFile(int plcAddress, int fileNumber, int startAddress, int registerCount, byte[] data) throws Exception{
    final WriteFileService writeFileService = new WriteFileService(plcAddress, fileNumber, startAddress, registerCount, data);
    final byte[] result = sendMessage(writeFileService);
    new WriteFileServiceAck(result);
  }
  
  /**
   * Only forceValue carries a value; deforceValue, forceOn and forceOff build the register from
   * type and number alone.
   */
  public void forceValue(int plcAddress, ModbusObjectRegisterType registerType, int registerNumber, long value) throws Exception{
    ModbusObjectDataRegister dataRegister = new ModbusObjectDataRegister(registerType, registerNumber, value);
    final Force force = new Force(plcAddress, dataRegister);
    final byte[] readBuffer = sendMessage(force);
    new ForceAck(readBuffer);
  }
  
  public void deforceValue(int plcAddress, ModbusObjectRegisterType registerType, int registerNumber) throws Exception{
    ModbusObjectDataRegister dataRegister = new ModbusObjectDataRegister(registerType, registerNumber);
    final Deforce deforce = new Deforce(plcAddress, dataRegister);
    final byte[] readBuffer = sendMessage(deforce);
    new DeforceAck(readBuffer);
  }
  
  public void forceOn(int plcAddress, ModbusObjectRegisterType registerType, int registerNumber) throws Exception{
    ModbusObjectDataRegister dataRegister = new ModbusObjectDataRegister(registerType, registerNumber);
    final ForceOn forceOn = new ForceOn(plcAddress, dataRegister);
    final byte[] readBuffer = sendMessage(forceOn);
    new ForceOnAck(readBuffer);
  }
  
  public void forceOff(int plcAddress, ModbusObjectRegisterType registerType, int registerNumber) throws Exception{
    ModbusObjectDataRegister dataRegister = new ModbusObjectDataRegister(registerType, registerNumber);
    final ForceOff forceOff = new ForceOff(plcAddress, dataRegister);
    final byte[] readBuffer = sendMessage(forceOff);
    new ForceOffAck(readBuffer);
  }
  
  /**
   * data.lock() runs before the Monitor request is built from data, and the same data object is
   * then given to MonitorAck to decode the reply.
   */
  public MonitorResponse monitor(int plcAddress, ModbusObjectData data) throws Exception{
    data.lock();
    final Monitor monitor = new Monitor(plcAddress, data);
    final byte[] readBuffer = sendMessage(monitor);
    MonitorAck monitorAck = new MonitorAck(readBuffer, data);
    return monitorAck.getResponse();
  }
  
  /**
   * Sends only the PLC address, not the data, and refuses with MonitorException while
   * data.isDataDirty() is true; the reply is decoded against the same data object, as in monitor.
   */
  public MonitorResponse monitorRepeat(int plcAddress, ModbusObjectData data) throws Exception{
    if(data.isDataDirty()){
      throw new MonitorException();
    }
    final MonitorRepeat monitorRepeat = new MonitorRepeat(plcAddress);
    final byte[] readBuffer = sendMessage(monitorRepeat);
    MonitorAck monitorAck = new MonitorAck(readBuffer, data);
    return monitorAck.getResponse();
  }
  
  /**
   * Returns what BIOSReadAck decodes from the reply.
   */
  public BIOSParameters readBIOSParameters(int plcAddress) throws Exception{
    final BIOSRead biosRead = new BIOSRead(plcAddress);
    final byte[] readBuffer = sendMessage(biosRead);
    BIOSReadAck biosReadAck = new BIOSReadAck(readBuffer);
    return biosReadAck.getResponse();
  }
  
  public void writeBIOSParameters(int plcAddress, BIOSParameters parameters) throws Exception{
    final BIOSWrite biosWrite = new BIOSWrite(plcAddress, parameters);
    final byte[] writeBuffer = sendMessage(biosWrite);
    new BIOSWriteAck(writeBuffer);
  }
  
  /**
   * Returns the card list decoded by IOConfigReadAck.
   */
  public List<CardInfo> readIOConfig(int plcAddress) throws Exception{
    final IOConfigRead ioConfigRead = new IOConfigRead(plcAddress);
    final byte[] readBuffer = sendMessage(ioConfigRead);
    IOConfigReadAck ioConfigReadAck = new IOConfigReadAck(readBuffer);
    return ioConfigReadAck.getData();
  }
  
  /**
   * Takes only the PLC address; no configuration data is sent from this method.
   */
  public void writeIOConfig(int plcAddress) throws Exception{
    final IOConfigWrite ioConfigWrite = new IOConfigWrite(plcAddress);
    final byte[] writeBuffer = sendMessage(ioConfigWrite);
    new IOConfigWriteAck(writeBuffer);
  }
  
  /**
   * Also takes only the PLC address.
   */
  public void updateIOConfig(int plcAddress) throws Exception{
    final IOConfigUpdate ioConfigUpdate = new IOConfigUpdate(plcAddress);
    final byte[] updateBuffer = sendMessage(ioConfigUpdate);
    new IOConfigUpdateAck(updateBuffer);
  }
  
  /**
   * slot and channel go into the request; IOParameterReadAck turns the reply into the returned
   * IOParameters.
   */
  public IOParameters readIOParameters(int plcAddress, int slot, int channel) throws Exception{
    final IOParameterRead ioParameterMessage = new IOParameterRead(plcAddress, slot, channel);
    final byte[] readBuffer = sendMessage(ioParameterMessage);
    IOParameterReadAck ioParameterAck = new IOParameterReadAck(readBuffer);
    return ioParameterAck.getData();
  }
  
  public void writeIOParameters(int plcAddress, IOParameters ioParameters) throws Exception{
    final IOParameterWrite ioParamWrite = new IOParameterWrite(plcAddress, ioParameters);
    final byte[] writeBuffer = sendMessage(ioParamWrite);
    new IOParameterWriteAck(writeBuffer);
  }
  
  public SlotParameters readSlotParameters(int plcAddress, int slot) throws Exception{
    final SlotParameterRead slotParameterMessage = new SlotParameterRead(plcAddress, slot);
    final byte[] readBuffer = sendMessage(slotParameterMessage);
    SlotParameterReadAck slotParameterAck = new SlotParameterReadAck(readBuffer);
    return slotParameterAck.getData();
  }
  
  public void writeSlotParameters(int plcAddress, SlotParameters parameters) throws Exception{
    final SlotParameterWrite slotParamWrite = new SlotParameterWrite(plcAddress, parameters);
    final byte[] writeBuffer = sendMessage(slotParamWrite);
    new SlotParameterWriteAck(writeBuffer);
  }
  
  /**
   * The reply APDU is logged at trace level and handed whole to the IpConfig constructor.
   */
  public IpConfig readIpConfiguration(int plcAddress) throws Exception{
    final byte[] data = sendMessage(new IpConfigReadService(plcAddress));
    LOGGER.trace("data: {}", getByteArrayString(data));
    return new IpConfig(data);
  }
  
  public void writeIpConfiguration(int plcAddress, IpConfig config) throws Exception{
    final byte[] data = sendMessage(new IpConfigWriteService(plcAddress, config));
    // The byte at index 9 of the reply must equal 0x1C, otherwise a plain Exception is thrown; a
    // reply shorter than 10 bytes throws ArrayIndexOutOfBoundsException here instead.
    if(data[9] != 0x1C){
      throw new Exception("Error communicating with PLC");
    }
  }
  
  public void reboot(int plcAddress) throws Exception{
    final byte[] data = sendMessage(new IpConfigRebootService(plcAddress));
    // Same check as writeIpConfiguration, with 0x20.
    if(data[9] != 0x20){
      throw new Exception("Error communicating with PLC");
    }
  }
}
